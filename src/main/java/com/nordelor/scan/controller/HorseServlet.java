/*
 * Each IHorseTask parameter is bound by type: the session, an Integer parsed from its request
 * parameter, a Task loaded by the request's id, the request body saved as a temporary zip, or else
 * the raw string. A File result is streamed back as a zip download and deleted; any other result,
 * or an error message, goes out as a QianxinResponse.
 */
package com.nordelor.scan.controller;

import com.nordelor.exception.UEException;
import com.nordelor.response.QianxinResponse;
import com.nordelor.scan.common.Constant;
import com.nordelor.scan.dao.HorseMapper;
import com.nordelor.scan.dao.TaskBaseMapper;
import com.nordelor.scan.entity.Task;
import com.nordelor.scan.service.IHorseTask;
import com.nordelor.scan.service.impl.HorseService;
import com.nordelor.utils.InstanceUtil;
import com.nordelor.utils.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 木马检测任务：/horse/方法名 调用 IHorseTask 中同名的方法，参数取同名的请求参数
 */
@WebServlet("/horse/*")
public class HorseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(HorseServlet.class);

	private IHorseTask horseTask = InstanceUtil.newServiceInstance(HorseService.class);
	private TaskBaseMapper taskMapper = InstanceUtil.newDaoInstance(HorseMapper.class);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A null path info becomes "/" and gives an empty action, which matches no method and is
		// refused.
		String action = ObjectUtil.getString(request.getPathInfo(), "/").substring(1);
		QianxinResponse res = new QianxinResponse(true);
		File upload = null;
		try {
			Method method = null;
			// Only names are compared, so with overloads the last one returned would be used.
			for (Method m : IHorseTask.class.getMethods())
				if (m.getName().equals(action))
					method = m;
			if (method == null)
				throw new UEException("请求的方法不存在：" + action);

			Parameter[] params = method.getParameters();
			Object[] args = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				Class<?> type = params[i].getType();
				// Parameter names equal the source names only when compiled with -parameters;
				// otherwise they read arg0, arg1 and no request value matches.
				String value = request.getParameter(params[i].getName());
				if (type == HttpSession.class) {
					args[i] = request.getSession();
				} else if (type == Integer.class) {
					args[i] = ObjectUtil.getInt(value);
				} else if (type == Task.class) {
					args[i] = taskMapper.getTaskById(ObjectUtil.getInt(request.getParameter("id")));
				} else if (type == File.class) {
					// 上传的备份文件为请求体
					upload = new File(Constant.TEMP_DIR, System.nanoTime() + ".zip");
					FileUtils.copyInputStreamToFile(request.getInputStream(), upload);
					args[i] = upload;
				} else {
					args[i] = value;
				}
			}

			Object data = method.invoke(horseTask, args);
			if (data instanceof File) {
				response.setContentType("application/zip");
				response.setHeader("Content-Disposition", "attachment;filename=horse.zip");
				FileUtils.copyFile((File) data, response.getOutputStream());
				FileUtils.deleteQuietly((File) data);
				return;
			}
			if ("resultSearch".equals(action)) {
				// args[0] is resultSearch's id, so total counts every result for that id
				// regardless of offset and limit.
				res.putObj("total", horseTask.resultSearchCount((Integer) args[0]));
				res.putObj("rows", data);
			} else {
				res.putObj("data", data);
			}
		} catch (Exception e) {
			// Reflection wraps service exceptions; unwrapping lets a UEException skip the error
			// log and reach the user as msg.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (!(cause instanceof UEException))
				LOG.error("木马任务 " + action + " 出错", cause);
			res = new QianxinResponse(false);
			res.putObj("msg", cause.getMessage());
		} finally {
			FileUtils.deleteQuietly(upload);
		}
		res.shipToResponse(request, response);
	}
}
