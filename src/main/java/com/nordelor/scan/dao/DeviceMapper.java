/*
 * Mapper returning one device row, by id, as a column map.
 */
package com.nordelor.scan.dao;

import java.util.Map;

public interface DeviceMapper {

	Map<String, Object> getDevById(Integer id);
}
