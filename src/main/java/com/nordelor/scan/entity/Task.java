/*
 * Serializable task record with Lombok accessors, equals and hashCode; SerializeUtil accepts it
 * when reading backups, and version guards update and delete.
 */
package com.nordelor.scan.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String desct;
	private Integer uid;
	private Integer taskType;
	private Integer type;
	private Integer alarmType;
	private String alarmMethod;
	private String alarmTime;
	private Integer periodTime;
	private Integer val1;
	private String val2;
	private String ftpReportType;
	private Integer version;
	/** 数据权限条件，不入库 */
	private String rule;
}
