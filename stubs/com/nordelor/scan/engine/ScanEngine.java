package com.nordelor.scan.engine;

import org.apache.log4j.Logger;

/**
 * Stand-in for the scan engine, which runs tasks against devices and is not part of this project.
 * It only logs the task it is given.
 */
public class ScanEngine {

	private static final Logger LOG = Logger.getLogger(ScanEngine.class);

	public static void schedule(Integer taskId, Integer type, Integer periodTime, Integer alarmType,
			String alarmMethod, String alarmTime) {
		LOG.info("启动任务定时器：taskId=" + taskId + ", type=" + type + ", periodTime=" + periodTime + ", alarmType="
				+ alarmType + ", alarmMethod=" + alarmMethod + ", alarmTime=" + alarmTime);
	}
}
