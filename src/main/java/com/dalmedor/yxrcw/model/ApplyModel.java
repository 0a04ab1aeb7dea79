/*
 * Holds one résumé row as plain strings, age and salary included, with no parsing or checks.
 * getItemType returns 0, so a multi-item adapter gives every row the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A résumé row of the 求职 list.
 */
public class ApplyModel implements MultiItemEntity {

    private String id;
    private String applyName;
    private String sex;
    /**
     * Age is stored as text. Compare or sort it only after parsing, since as strings "9" sorts
     * after "10".
     */
    private String age;
    private String educational;
    private String city;
    private String createTime;
    /**
     * Free text, with no unit or range enforced.
     */
    private String salary;

    @Override
    public int getItemType() {
        // Constant, so every instance maps to view type 0 whatever its fields hold.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEducational() {
        return educational;
    }

    public void setEducational(String educational) {
        this.educational = educational;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }
}
