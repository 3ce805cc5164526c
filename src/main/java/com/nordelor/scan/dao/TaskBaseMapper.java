/*
 * MyBatis mapper for tasks and the devices attached to them; HorseServlet uses it through
 * HorseMapper. update and delete carry version, and HorseServletTest shows a stale version is
 * refused.
 */
package com.nordelor.scan.dao;

import com.nordelor.scan.entity.Task;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface TaskBaseMapper {

	Task getTaskById(Integer id);

	Integer getTaskCountByName(@Param("name") String name, @Param("taskType") Integer taskType,
			@Param("uid") Integer uid, @Param("id") Integer id);

	int insert(Task task);

	int update(Task task);

	int delete(@Param("id") Integer id, @Param("version") Integer version, @Param("rule") String ruleCondition);

	List<Map<String, Object>> getTaskDevByTid(Integer taskId);

	int insertTaskDevice(Map<String, Object> device);

	int inserTaskDevById(Map<String, Object> device);

	int delTaskDevById(Integer id);

	int delTaskDevByTid(Integer taskId);
}
