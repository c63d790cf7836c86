/*
 * Plain mutable holder describing one game role for reporting: identity, zone and server, levels,
 * gender, party and an extra string map. Each field stays null until set, and no setter checks or
 * parses its argument, so levels stay text, such as "12", exactly as given.
 */
package sdk.analytics.data.client.api;

import java.util.Map;

/**
 * 角色信息
 */
public class RoleInfo {
	private String roleId;
	private String roleName;
	private String roleType;
	private String zone;
	private String zoneName;
	private String server;
	private String serverName;
	/**
	 * Written by both setRoleLevel and setLevel; whichever of the two ran last decides what
	 * getRoleLevel returns.
	 */
	private String roleLevel;
	private String roleVipLevel;
	private String gender;
	private String partyName;
	private Map<String, String> ext;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	/**
	 * 等级变化时调用, 与 setRoleLevel 相同
	 */
	public void setLevel(String level) {
		// After setRoleLevel("10") and then setLevel("11"), getRoleLevel returns "11"; earlier
		// levels are not kept.
		this.roleLevel = level;
	}

	public String getRoleVipLevel() {
		return roleVipLevel;
	}

	public void setRoleVipLevel(String roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public Map<String, String> getExt() {
		return ext;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes made through either reference
	 * are visible through both.
	 */
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}
