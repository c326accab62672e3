/*
 * Keeps a list of known printers, the printer currently chosen and the raw response of a
 * test-print request, and turns them into TaskPrint jobs carrying IP, port and print code. Callers
 * register printers with AddPrintInfo, set ActivePrintInfo and ReAjaxObj, and then call
 * GetTaskPrint to get one job. GetTaskPrintList can split that job into per-ticket jobs, each with
 * fillQty 1.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：打印信息及打印任务的工具类
 */
public class PrintUtil {

	/***
	 * 试打请求返回值
	 */
	public Object ReAjaxObj = null;
	/** 默认点击的打印 */
	public PrintInfo ActivePrintInfo = null;
	List<PrintInfo> PrintList = new ArrayList<PrintInfo>();

	/**
	 * Returns the "printCode" string of ReAjaxObj. It returns null when nothing is stored, or when
	 * the stored object is not a fastjson JSONObject, because the cast failure is swallowed.
	 */
	public String GetTryPrintCode() {
        if (ReAjaxObj == null) {
            return null;
        }

        try {
            JSONObject printObj = (JSONObject) ReAjaxObj;
            return printObj.getString("printCode");
        } catch (Exception e) {
        }
        return null;
	}
	public List<PrintInfo> GetPrintList(){
		// Returns the live list, so changes made by the caller affect later lookups.
		return PrintList;
	}
	public void AddPrintInfo(PrintInfo p){
		PrintList.add(p);
	}
	/**
	 * Copies port, text, id and ip from the JSON into a new PrintInfo keyed by name; missing
	 * numeric keys give 0 through getIntValue.
	 */
	public void AddPrintInfo(String name, JSONObject printObj){
		PrintInfo pInfo = new PrintInfo();
		pInfo.PrintType = name;
		pInfo.Port=printObj.getIntValue("port");
		pInfo.Text=printObj.getString("text");
		pInfo.ServiseKey=printObj.getIntValue("id");
		pInfo.Ip = printObj.getString("ip");
		PrintList.add(pInfo);
	}
	public PrintInfo GetPrintInfo(String name){
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        // Matches PrintType case-insensitively; when names are duplicated, the first one added
        // wins.
        for (PrintInfo p : PrintList
             ) {
            if (p.PrintType.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
	}
	
	public TaskPrint GetTaskPrint() {
		// Null unless both an active printer and a non-empty test-print code exist.
		return this.GetTaskPrint(this.ActivePrintInfo,
				this.GetTryPrintCode());
	}
	
	public TaskPrint GetTaskPrint(String printCode) {
		return this.GetTaskPrint(this.ActivePrintInfo, printCode);
	}
	
	public TaskPrint GetTaskPrint(PrintInfo printInfo, String printCode) {
        if (printInfo == null) {
            return null;
        }
        if (StringUtil.isEmpty(printCode)) {
            return null;
        }
		TaskPrint taskPrint = new TaskPrint();
		taskPrint.ip = printInfo.Ip;
		taskPrint.printCode = printCode;
		taskPrint.port = printInfo.Port;
		return taskPrint;
	}
	
	/**
	 * Packs fillQty copies of tPrint.printCode into tickets of joinQtyPerTicket codes each, and
	 * every job gets fillQty 1. With code c: fillQty 5 and size 2 give cc, cc, c; fillQty 3 and
	 * size 5 give one ccc; size 1 gives fillQty separate jobs with the plain code. A null job or a
	 * non-positive count returns an empty list.
	 */
	public List<TaskPrint> GetTaskPrintList(TaskPrint tPrint, int fillQty, int joinQtyPerTicket) {
		if ((tPrint == null) || (fillQty <=0) ||(joinQtyPerTicket <=0)) {
			return new ArrayList<TaskPrint>();
		}
		List<TaskPrint> pList = new ArrayList<TaskPrint>();
		if ((fillQty > joinQtyPerTicket) && (joinQtyPerTicket != 1)) {
			String joinCode = "";
			for (int i =0; i < fillQty; i++) {
				joinCode += tPrint.printCode;
				// Closes a ticket after every joinQtyPerTicket codes; with size 2 that happens at
				// i = 1 and 3.
				if ((i > 0) && (i % joinQtyPerTicket == (joinQtyPerTicket -1))) {
					TaskPrint newTaskPrint = this.GetNewTaskPrint(tPrint, 1);
					newTaskPrint.printCode = joinCode;
					pList.add(newTaskPrint);
					joinCode = "";
				}
			}
			// Flushes the leftover codes when fillQty is not a multiple of joinQtyPerTicket.
			if (!StringUtil.isEmpty(joinCode)) {
				TaskPrint newTaskPrint = this.GetNewTaskPrint(tPrint, 1);
				newTaskPrint.printCode = joinCode;
				pList.add(newTaskPrint);
			}
		} else {
			String joinCode = "";
			for (int i =0; i < fillQty; i++) {
				if (joinQtyPerTicket == 1) {
					TaskPrint newTaskPrint = this.GetNewTaskPrint(tPrint, 1);
					pList.add(newTaskPrint);
				} else {
					joinCode += tPrint.printCode;
				}
			}
			// Here fillQty is at most joinQtyPerTicket, so all the codes fit on a single ticket.
			if (joinQtyPerTicket != 1) {
				TaskPrint newTaskPrint = this.GetNewTaskPrint(tPrint, 1);
				newTaskPrint.printCode = joinCode;
				pList.add(newTaskPrint);
			} 
		}
		return pList;
	}
	
	private TaskPrint GetNewTaskPrint(TaskPrint taskPrint) {
		return this.GetNewTaskPrint(taskPrint, taskPrint.fillQty);
	}
	
	/**
	 * Copies ip, port and printCode into a fresh TaskPrint, so callers can replace printCode
	 * without touching the source job.
	 */
	private TaskPrint GetNewTaskPrint(TaskPrint taskPrint, int fillQty) {
		TaskPrint newTaskPrint = new TaskPrint();
		newTaskPrint.ip = taskPrint.ip;
		newTaskPrint.port = taskPrint.port;
		newTaskPrint.printCode = taskPrint.printCode;
		newTaskPrint.fillQty = fillQty;
		return newTaskPrint;
	}
}
