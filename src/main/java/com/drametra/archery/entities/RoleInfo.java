/*
 * Holds one role's id, name and the names of its JSON, atlas, face and skin resources as plain
 * fields, with getters and setters that do no checks.
 */
package com.drametra.archery.entities;

public class RoleInfo {

    /**
     * roleId starts at 0, and every string field stays null until its setter is called.
     */
    private int roleId ;

    private String roleName ;

    private String roleJsonFileName ;

    private String roleAtlasFileName ;

    private String roleFaceName ;

    private String roleSkinName ;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleJsonFileName() {
        return roleJsonFileName;
    }

    public void setRoleJsonFileName(String roleJsonFileName) {
        this.roleJsonFileName = roleJsonFileName;
    }

    public String getRoleAtlasFileName() {
        return roleAtlasFileName;
    }

    public void setRoleAtlasFileName(String roleAtlasFileName) {
        this.roleAtlasFileName = roleAtlasFileName;
    }

    public String getRoleFaceName() {
        return roleFaceName;
    }

    public void setRoleFaceName(String roleFaceName) {
        this.roleFaceName = roleFaceName;
    }

    public String getRoleSkinName() {
        return roleSkinName;
    }

    public void setRoleSkinName(String roleSkinName) {
        this.roleSkinName = roleSkinName;
    }
}
