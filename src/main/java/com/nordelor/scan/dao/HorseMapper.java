/*
 * Declares the data access calls for horse task results, all keyed by a device or task id. They
 * cover clearing, counting and listing per-device results and statistics, paging results by offset
 * and limit, and bulk-inserting restored result and statistic rows under one device id. Named
 * @Param values are the names the mapped statements bind to.
 */
package com.nordelor.scan.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface HorseMapper extends TaskBaseMapper{

	int clearStatistics(Integer devid);

	int delBugByDevId(Integer devid);

	List<String> bugtimeForDevice(Integer devid);

	List<Integer> horseForDevice(Integer devid);

	List<Map<String, Object>> bugPie(Integer devid);

	List<Map<String, Object>> getDevDetailByTid(@Param("id") Integer id);

	Integer resultSearchCount(Integer devid) throws Exception;

	/**
	 * Paged companion to resultSearchCount; offset 20 with limit 10 asks for the third page of
	 * ten.
	 */
	List<Map<String, Object>> resultSearch(@Param("id") Integer devid, @Param("offset") Integer offset, @Param("limit") Integer limit) throws Exception;

	int delResultByDevId(Integer devid);

	int addScanResult(@Param("deviceid") Integer deviceid, 
    		@Param("list") List<Map<String, Object>> scanResultList
    		)throws Exception;

	Integer bugCountByDev(Integer deviceid);

	int addHorseStatis(@Param("num") Integer num, 
			@Param("taskdeviceid") Integer taskdeviceid);

	int markBugErr(@Param("id") Integer id, @Param("status") Integer status);

	List<Map<String, Object>> getBugByDevId(Integer deviceid);

	List<Map<String, Object>> getStaByDevId(Integer deviceid);

	int insertHorseRes(@Param("deviceid") Integer deviceid, @Param("list") List<Map<String, Object>> bugs) throws Exception;

	int insertHorseSta(@Param("deviceid") Integer deviceid, @Param("list") List<Map<String, Object>> stas) throws Exception;


}
