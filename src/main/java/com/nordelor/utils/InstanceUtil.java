/*
 * Builds one SqlSessionFactory lazily and hands out JDK proxies. The outermost @Transactional
 * service call opens a non-autocommit session and parks it in a thread-local, which DAO proxies on
 * the same thread then use.
 */
package com.nordelor.utils;

import com.nordelor.annotations.Transactional;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * DAO 与 Service 实例：DAO 在当前线程的事务中执行，没有事务时使用自动提交的会话；
 * Service 中标注 @Transactional 的方法在一个事务中执行
 */
public class InstanceUtil {

	/**
	 * Set only during one transactional call and removed in finally, so a pooled thread never
	 * keeps a closed session.
	 */
	private static final ThreadLocal<SqlSession> TRANSACTION = new ThreadLocal<>();

	private static SqlSessionFactory factory;

	/** mybatis-config.xml，系统属性（如 -Djdbc.url=...）覆盖其中的属性 */
	private static synchronized SqlSessionFactory getFactory() throws IOException {
		// Synchronized so concurrent first calls build a single factory.
		if (factory == null)
			factory = new SqlSessionFactoryBuilder().build(Resources.getResourceAsStream("mybatis-config.xml"),
					System.getProperties());
		return factory;
	}

	@SuppressWarnings("unchecked")
	public static <T> T newDaoInstance(Class<T> clazz) {
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, (proxy, method, args) -> {
			SqlSession session = TRANSACTION.get();
			if (session != null)
				return invoke(session.getMapper(clazz), method, args);
			try (SqlSession own = getFactory().openSession(true)) {
				return invoke(own.getMapper(clazz), method, args);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T newServiceInstance(Class<?> clazz) {
		Object service;
		try {
			service = clazz.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), (proxy, method, args) -> {
			// The annotation is read from the implementing class's method, so marking only the
			// interface method does nothing.
			Method impl = clazz.getMethod(method.getName(), method.getParameterTypes());
			// A proxied service call made inside an open transaction joins it instead of
			// committing separately.
			if (!impl.isAnnotationPresent(Transactional.class) || TRANSACTION.get() != null)
				return invoke(service, method, args);
			// 未提交就关闭的会话会回滚
			try (SqlSession session = getFactory().openSession(false)) {
				TRANSACTION.set(session);
				Object result = invoke(service, method, args);
				session.commit();
				return result;
			} finally {
				TRANSACTION.remove();
			}
		});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause gives callers the original exception rather than a reflection
			// wrapper.
			throw e.getCause();
		}
	}
}
