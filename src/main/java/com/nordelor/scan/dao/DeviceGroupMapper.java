/*
 * Mapper returning one device group row as a column map.
 */
package com.nordelor.scan.dao;

import java.util.Map;

public interface DeviceGroupMapper {

	Map<String, Object> getDevGroupById(Integer id);
}
