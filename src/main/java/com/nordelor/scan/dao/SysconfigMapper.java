/*
 * Declares data access for system configuration records: paged search, insert, update and delete,
 * and lookups by id, by name or as a default. Most calls carry a rule string as a named parameter
 * next to the data, and update and delete also carry a version, so each statement receives the
 * caller's row filter and version together.
 */
package com.nordelor.scan.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SysconfigMapper {

	int delete(@Param("id") Integer id, @Param("version") Integer version, 
			@Param("rule") String ruleCondition);

	int searchCount(@Param("name") String name,@Param("rule") String ruleCondition);

	/**
	 * Returns one page; searchCount gives the total for the same name and rule, so a pager calls
	 * both with matching arguments.
	 */
	List<Map<String, Object>> search(@Param("name") String name,@Param("offset") Integer offset,@Param("limit") Integer limit,
			@Param("rule") String ruleCondition);

	int update(@Param("id") Integer id, @Param("name") String name, @Param("config") String config, 
			@Param("version") Integer version, @Param("rule") String ruleCondition,@Param("uid")Integer uid);

	int insert(@Param("name") String name, @Param("config") String config,@Param("uid")Integer uid);

	Map<String, Object> getTemplateById(Integer id);

	String getSysconfigById(Integer id);

	Integer getCountByName(@Param("name") String name, @Param("id") Integer id,@Param("uid")Integer uid);

	Integer getIdByName(@Param("name") String name, @Param("rule") String ruleCondition);

	Integer getCountSysById(Integer id);

	List<Map<String, Object>> getSysconfig(@Param("rule")String rule);

	Map<String, Object> getDefaultSysConf(@Param("rule") String rule);

	Map<String, Object> getConfigByName(String name);

}
