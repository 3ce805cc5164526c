/*
 * Base for task services; startTimer passes a task's schedule and alarm settings unchanged to
 * ScanEngine.schedule.
 */
package com.nordelor.scan.service.impl;

import com.nordelor.scan.engine.ScanEngine;

public abstract class TaskBaseService {

	/** 将任务交给扫描引擎定时执行 */
	protected void startTimer(Integer taskId, Integer type, Integer periodTime, Integer alarmType, String alarmMethod,
			String alarmTime) {
		ScanEngine.schedule(taskId, type, periodTime, alarmType, alarmMethod, alarmTime);
	}
}
