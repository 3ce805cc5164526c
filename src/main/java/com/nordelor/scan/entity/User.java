/*
 * Signed-in user stored in the session as userInfo; DataRule reads its id.
 */
package com.nordelor.scan.entity;

import lombok.Data;

@Data
public class User {

	private Integer id;
	private Integer regionSid;
	private Integer regionCid;
	/** 可扫描的 IP 范围，逗号分隔 */
	private String ips;
}
