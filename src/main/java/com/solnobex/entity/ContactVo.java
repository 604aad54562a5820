/*
 * One serializable bean serves as a contact, the logged-in user and a company entry alike. It has
 * plain getters and setters and no checks, and which fields are filled depends on where the object
 * comes from. The notice screen reads the account from the logged-in instance to build its
 * request.
 */
package com.solnobex.entity;

import java.io.Serializable;

/**
 * 联系人 / 登录用户 / 企业信息
 */
public class ContactVo implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable after field changes; altering it makes
	 * previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 3265418740225398712L;
	private String id;	//id（企业列表里为企业id）
	/**
	 * Sent as the AccountID request parameter by the notice screen.
	 */
	private String account;	//账号：企业id-账号
	private String sessionId;
	private String name;	//姓名
	private String jobNumber;	//工号
	private String job;
	private String sector;
	private String phone;	//手机
	private String telephone;	//座机
	private String email;
	private String address;	//住址
	private String friendName;	//紧急联系人
	private String friendPhone;	//紧急联系人电话
	private String company;	//企业名称
	private String companyId;	//企业编号
	private String companyAddress;	//企业地址
	private String companyPhone;	//企业电话

	/**
	 * Every accessor returns or stores the field as it is; null is allowed for every field.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getJobNumber() {
		return jobNumber;
	}
	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getSector() {
		return sector;
	}
	public void setSector(String sector) {
		this.sector = sector;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendPhone() {
		return friendPhone;
	}
	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public String getCompanyPhone() {
		return companyPhone;
	}
	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}
}
