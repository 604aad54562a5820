/*
 * Serializable salary record for one month, holding base, paid and theoretical amounts plus a
 * growing list of EntityValue items. Identity is the mouth string alone, so equals and hashCode
 * treat two records for the same month as equal whatever their amounts or id.
 */
package com.solnobex.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalaryVO implements Serializable {
	private static final long serialVersionUID = 905934195151431861L;
	private int id;
	private String mouth;		//工资所在年月
	private double baseCount;	//基础工资
	private double handCount;	//实发工资
	private double theoryCount;	//理论工资
	/**
	 * Starts empty, and setEntyValues appends one entry per call instead of replacing the list.
	 */
	private List<EntityValue> entyValues=new ArrayList<EntityValue>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getBaseCount() {
		return baseCount;
	}
	public void setBaseCount(double baseCount) {
		this.baseCount = baseCount;
	}
	public double getHandCount() {
		return handCount;
	}
	public void setHandCount(double handCount) {
		this.handCount = handCount;
	}
	public double getTheoryCount() {
		return theoryCount;
	}
	public void setTheoryCount(double theoryCount) {
		this.theoryCount = theoryCount;
	}
	public String getMouth() {
		return mouth;
	}
	public void setMouth(String mouth) {
		this.mouth = mouth;
	}
	public List<EntityValue> getEntyValues() {
		return entyValues;
	}
	public void setEntyValues(EntityValue entyValue) {
		this.entyValues.add(entyValue);
	}

	@Override
	public boolean equals(Object obj) {
		if(null==obj){
			return false;
		}else{
			SalaryVO salaryVO=(SalaryVO) obj;
			// TextUtils.equals also treats two null months as equal.
			return TextUtils.equals(this.mouth, salaryVO.getMouth());
		}
	}

	@Override
	public int hashCode() {
		StringBuilder build=new StringBuilder();
		// Hashes "37" followed by mouth, so equal months give equal strings and equal hashes,
		// matching equals; a null month hashes as "37null".
		build.append(37).append(this.mouth);
		return build.toString().hashCode();
	}
}
