/*
 * Implements the horse scan task on top of TaskBaseService: creating, editing and deleting tasks
 * with their attached devices, reading per-device results, and moving a task between systems as a
 * zip of serialized files. Edit and delete check the affected row count, where zero is reported as
 * a stale record. Backup writes task, device, result and statistic objects to a temporary tree and
 * zips it. Restore unzips into the common directory and hands the tree to the shared restore
 * routine, which re-inserts the rows and starts the task timer; a name clash leaves the tree for
 * horseEnter to import.
 */
package com.nordelor.scan.service.impl;

import com.nordelor.annotations.Transactional;
import com.nordelor.exception.UEException;
import com.nordelor.scan.common.Constant;
import com.nordelor.scan.dao.DeviceGroupMapper;
import com.nordelor.scan.dao.DeviceMapper;
import com.nordelor.scan.dao.HorseMapper;
import com.nordelor.scan.entity.Task;
import com.nordelor.scan.entity.User;
import com.nordelor.scan.service.IHorseTask;
import com.nordelor.scan.tasks.InitSystemTask;
import com.nordelor.utils.ComonZipUtil;
import com.nordelor.utils.DataRule;
import com.nordelor.utils.IPUtil;
import com.nordelor.utils.InstanceUtil;
import com.nordelor.utils.JsonUtil;
import com.nordelor.utils.ObjectUtil;
import com.nordelor.utils.SerializeUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class HorseService extends TaskBaseService implements IHorseTask{

	private Logger LOG = Logger.getLogger(HorseService.class);

	/**
	 * Mapper instances are created once per service object and shared by every method; task-level
	 * calls such as insert, update and getTaskDevByTid come through TaskBaseMapper.
	 */
	private HorseMapper horseMapper = InstanceUtil.newDaoInstance(HorseMapper.class);
	private DeviceMapper deviceMapper = InstanceUtil.newDaoInstance(DeviceMapper.class);
	private DeviceGroupMapper deviceGroupMapper = InstanceUtil.newDaoInstance(DeviceGroupMapper.class);


	/**
	 * Reads the device list before unlinking, because the device ids are still needed to clear
	 * results afterwards. The delete carries version and row rule, and a count of zero stops the
	 * method before any results are touched.
	 */
	@Transactional
	@Override
	public void delete(HttpSession session, Integer id, Integer version) throws Exception{
		List<Map<String, Object>> devList = horseMapper.getTaskDevByTid(id);

		horseMapper.delTaskDevByTid(id);
		Integer rcount = horseMapper.delete(id, version, DataRule.getRuleWhere(session, "t_task"));
		if(rcount == 0){
			throw new UEException("数据已被修改或删除，请刷新页面或返回");
		}
		
		//删除木马检测结果
		for(Map<String, Object> dev : devList){
			Integer devid = ObjectUtil.getInt(dev.get("id"));
			horseMapper.delBugByDevId(devid);
			horseMapper.clearStatistics(devid);
		}
	}

	/**
	 * Refuses to create the task unless the licence parameter cmp contains the text horse; a
	 * missing cmp becomes an empty string and fails.
	 */
	@Transactional
	@Override
	public void insert(HttpSession session, String name, String desct, String devList, Integer val1, String ftpReportType) throws Exception {
		Map<String, String> params = InitSystemTask.licenseApp.getLicenseLic().getParams();
		String cmp = ObjectUtil.getString(params.get("cmp"), "");
		if(!cmp.contains("horse")){
			throw new UEException("木马任务未授权");
		}

		User u = (User) session.getAttribute("userInfo");
		Task task = new Task();
		task.setName(name);
		task.setDesct(desct);
		task.setUid(u.getId());
		// Type 5 is the same value horseRestore passes when checking for an existing task name.
		task.setTaskType(5);
		task.setType(1);
		task.setAlarmType(0); 
		task.setRule(DataRule.getRuleWhere(session, "t_task"));
		task.setVal1(val1);
		task.setVal2(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		task.setFtpReportType(ftpReportType);
		
		// The device JSON is parsed before the task row is inserted, so malformed input throws
		// without creating a task.
		List<Map<String, Object>> devListMap= JsonUtil.MAPPER_ESCAPE_HTML.readValue(devList, new TypeReference<List<Map<String, Object>>>() {});
		horseMapper.insert(task);

		// Each entry is either an existing device found by id or a free address given as url. The
		// IP check applies only when the user has a non-blank ips list, and the first address
		// outside it throws after earlier entries were already inserted.
		for(Map<String, Object> devMap : devListMap){
			Map<String, Object> map = deviceMapper.getDevById(ObjectUtil.getInt(devMap.get("id")));
			if(map != null){
				String ip = ObjectUtil.getString(map.get("ip"), "");
				if (StringUtils.isNotBlank(u.getIps()) && !IPUtil.ipVaild(ip, u.getIps()))
					throw new UEException("IP【" + ip + "】不在扫描范围内，可联系管理员授权扫描此IP");
				Map<String, Object> devGroup = deviceGroupMapper.getDevGroupById(ObjectUtil.getInt(map.get("dgid")));
				map.put("devgroup", devGroup == null ? "" : ObjectUtil.getString(devGroup.get("name"), ""));
				map.put("taskId", task.getId());
				map.put("type", 0);
				horseMapper.insertTaskDevice(map);
			}
			else{
				// With no device for the id, the url string is both name and ip of a new device
				// row.
				String ip = ObjectUtil.getString(devMap.get("url"), "");
				if (StringUtils.isNotBlank(u.getIps()) && !IPUtil.ipVaild(ip, u.getIps()))
					throw new UEException("IP【" + ip + "】不在扫描范围内，可联系管理员授权扫描此IP");
				Map<String, Object> newdev = new HashMap<String, Object>();
				newdev.put("type", 0);
				newdev.put("taskId", task.getId());
				newdev.put("name", ObjectUtil.getString(devMap.get("url"), ""));
				newdev.put("ip", ObjectUtil.getString(devMap.get("url"), ""));
				// regionSid falls back to 110000 when the user has none, as in manualAddHorse.
				newdev.put("regionSid", ObjectUtil.getInt(u.getRegionSid(), 110000));
				newdev.put("regionCid", ObjectUtil.getInt(u.getRegionCid()));
				horseMapper.insertTaskDevice(newdev);
			}

		}
		
	}

	/**
	 * Update carries version and rule; zero rows changed is reported to the user as a stale
	 * record.
	 */
	@Override
	public void update(HttpSession session,Integer id, String name, String desct, Integer version, Integer val1, String ftpReportType) throws Exception {
		Integer uid = ((User) session.getAttribute("userInfo")).getId();
		String rule = DataRule.getRuleWhere(session, "t_task");
		Task task = new Task();
		task.setId(id);
		task.setName(name);
		task.setDesct(desct);
		task.setUid(uid);
		task.setRule(rule);
		task.setVersion(version);
		task.setVal1(val1);
		task.setFtpReportType(ftpReportType);

		Integer rcount = horseMapper.update(task);
		if(rcount == 0){
			throw new UEException("数据已被修改或删除，请刷新页面或返回");
		}
	}

	@Transactional
	@Override
	public void delDev(Integer devId) throws Exception {
		horseMapper.delTaskDevById(devId);

		//删除木马检测结果
		horseMapper.delBugByDevId(devId);
		horseMapper.clearStatistics(devId);
	}

	/**
	 * devIds is comma-separated, so "3,7" looks up devices 3 and 7; ids with no device are skipped
	 * silently. No IP range check or group name is applied here, unlike insert.
	 */
	@Override
	public void addDev(String devIds, Integer taskId) throws Exception {
		String[] devIdArr = devIds.split(",");
		for (String devid : devIdArr) {
			Map<String, Object> map = deviceMapper.getDevById(ObjectUtil.getInt(devid));
			if(map != null){
				map.put("taskId", taskId);
				map.put("type", 0);
				horseMapper.insertTaskDevice(map);
			}
		}
	}

	@Override
	public List<Map<String, Object>> getDevDetailByTid(Integer id) throws Exception {
		return horseMapper.getDevDetailByTid(id);
	}

	@Override
	public List<String> bugtimeForDevice(Integer id) {
		return horseMapper.bugtimeForDevice(id);
	}

	@Override
	public List<Integer> horseForDevice(Integer id) {
		return horseMapper.horseForDevice(id);
	}

	@Override
	public List<Map<String, Object>> bugPie(Integer id) throws Exception {
		return horseMapper.bugPie(id);
	}

	@Override
	public Integer resultSearchCount(Integer id) throws Exception {
		return horseMapper.resultSearchCount(id);
	}

	@Override
	public List<Map<String, Object>> resultSearch(Integer id,Integer offset,Integer limit) throws Exception {
		return horseMapper.resultSearch(id, offset, limit);
	}

	@Override
	public int markBugErr(Integer id, Integer status) throws Exception {
		return horseMapper.markBugErr(id,status);
	}

	/**
	 * Adds a bare address as a task device after the same IP range check insert uses.
	 */
	@Override
	public void manualAddHorse(HttpSession session, String ip, Integer taskId)
			throws Exception {
		User user = (User)session.getAttribute("userInfo");
		if (StringUtils.isNotBlank(user.getIps()) && !IPUtil.ipVaild(ip, user.getIps()))
			throw new UEException("IP【" + ip + "】不在扫描范围内，可联系管理员授权扫描此IP");
		Map<String,Object> newdev = new HashMap<String,Object>();
		newdev.put("name", ip);
		newdev.put("ip", ip);
		newdev.put("type", 0);
		newdev.put("taskId", taskId);
		newdev.put("regionCid", user.getRegionCid());
		newdev.put("regionSid", user.getRegionSid()==null?110000:user.getRegionSid());
		horseMapper.insertTaskDevice(newdev);
	}
	
	/**
	 * Builds dir/task.backup plus one folder per device id holding dev, bug and sta backups, then
	 * zips dir into a sibling file named by a separate nanoTime call. The folder is removed on
	 * both success and failure; the caller receives the zip.
	 */
	@Override
	public File horseBackup(Task t) throws Exception {
		File dir = new File(Constant.TEMP_DIR,System.nanoTime() + "");
		if(!dir.exists()){ dir.mkdirs(); }
		File f = new File(Constant.TEMP_DIR,System.nanoTime() + "");
		try {
			SerializeUtil.serializeObj(new File(dir, "task.backup"), t);
			//获取任务下设备
			List<Map<String,Object>> devList = horseMapper.getTaskDevByTid(t.getId());
			for(Map<String,Object> dev:devList){
				Integer devid = ObjectUtil.getInt(dev.get("id"));
				File devDir = new File(dir,devid+"");
				if(!devDir.exists()){ devDir.mkdirs(); }
				
				SerializeUtil.serializeObj(new File(devDir, "dev.backup"), dev);
				SerializeUtil.serializeObj(new File(devDir, "bug.backup"), horseMapper.getBugByDevId(devid));
				SerializeUtil.serializeObj(new File(devDir, "sta.backup"), horseMapper.getStaByDevId(devid));
			}
			ComonZipUtil.zip(dir.getPath(), f.getPath());
		} catch (Exception e) {
			FileUtils.deleteDirectory(dir);
			throw e;
		}
		if(dir != null && dir.exists()) FileUtils.deleteDirectory(dir);
		return f;
	}
	
	/**
	 * Refuses a task whose name already exists for this user with type 5. That refusal leaves the
	 * unzipped folder in place and puts its name after horseTaskAlready: in the message, so
	 * horseEnter can import it later. The task keeps the owner stored in the backup; only
	 * horseEnter replaces it.
	 */
	@Transactional
	@Override
	public void horseRestore(HttpSession session, File f) throws Exception {
		File unzipFile = new File(Constant.COMMON_DIR, System.nanoTime()+"");
		ComonZipUtil.unzip(f, unzipFile);  //解压文件
		File taskFile = new File(unzipFile,"task.backup");
		Task t = (Task)SerializeUtil.deserializeObj(taskFile);
		Integer uid = ((User) session.getAttribute("userInfo")).getId();
		
		//任务已经存在
		Integer count = horseMapper.getTaskCountByName(t.getName(), 5,uid,null);
		if(count!=null && count>0){
			throw new UEException("horseTaskAlready:" + unzipFile.getName());
		}

		try {
			restore(unzipFile, t);
		} catch (Exception e) {
			FileUtils.deleteDirectory(unzipFile);
			throw e;
		}
		
	}

	/**
	 * Shared by horseRestore and horseEnter; a null folder or task returns without inserting.
	 * Every entry other than task.backup is read as a device folder, and a device map that is null
	 * or empty is skipped with its results.
	 */
	private void restore(File unzipFile, Task t) throws Exception {
		if(unzipFile!=null && t!=null){
			horseMapper.insert(t);
		}else{
			return;
		}
		for (File taskDir : unzipFile.listFiles()) {
			if(taskDir.getName().equals("task.backup"))
				continue;
			
			Map<String,Object> device = (Map<String, Object>)SerializeUtil.deserializeObj(new File(taskDir,"dev.backup"));
			if(device == null || device.size() == 0) continue;

			// Only taskId changes; the device keeps its backed-up id, which is the id its results
			// are inserted under.
			device.put("taskId", t.getId());
			horseMapper.inserTaskDevById(device);
			Integer devId = ObjectUtil.getInt(device.get("id"));
			
			List<Map<String, Object>> bugs = (List<Map<String, Object>>) SerializeUtil.deserializeObj(new File(taskDir, "bug.backup"));
			if(bugs!=null && bugs.size()>0){
				horseMapper.insertHorseRes(devId,bugs);
			}

			List<Map<String, Object>> stas = (List<Map<String, Object>>) SerializeUtil.deserializeObj(new File(taskDir, "sta.backup"));
			if(stas!=null && stas.size()>0){
				horseMapper.insertHorseSta(devId,stas);
			}
		}

		//启动定时器
		startTimer(t.getId(), t.getType(),t.getPeriodTime(), t.getAlarmType(), t.getAlarmMethod(), t.getAlarmTime());
		FileUtils.deleteDirectory(unzipFile);
	}

	/**
	 * Imports a folder left in the common directory by a name clash. The name gets a nanoTime
	 * suffix so it no longer clashes, and the owner becomes the current user. A missing folder, or
	 * a name of . or .., is only logged and the method returns normally.
	 */
	@Transactional
	@Override
	public void horseEnter(HttpSession session, String filename) throws Exception {
		//只取文件名，防止跳出公共目录
		String safeName = new File(filename).getName();
		File f = new File(Constant.COMMON_DIR,safeName);
		if(f!=null && f.exists() && !".".equals(safeName) && !"..".equals(safeName)){
			User u = (User)session.getAttribute("userInfo");
			Task t = (Task)SerializeUtil.deserializeObj(new File(f,"task.backup"));
			t.setName(t.getName() + System.nanoTime());
			t.setUid(u.getId());
			try {
				restore(f, t);
			} catch (Exception e) {
				FileUtils.deleteDirectory(f);
				throw e;
			}
		}else{
			LOG.error("木马病毒恢复，文件不存在！");
		}
	}
	
	
	
}
