/*
 * Holds one job row: name, salary, date, company, city, street, experience and education as
 * strings, plus a list of label strings. getItemType returns 0, so each row gets the same view
 * type in a multi-item adapter.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A job row of the Apply_Fragment list.
 */
public class Apply_Model implements MultiItemEntity {

    private String jobName;
    private String salary;
    private String createTime;
    private String companyName;
    private String city;
    private String street;
    private String experience;
    private String educational;
    /**
     * Starts as an empty list, so getLabels returns a non-null list until setLabels is given null.
     * The getter hands back the field itself, so adding to the returned list changes this object.
     */
    private List<String> labels = new ArrayList<>();

    @Override
    public int getItemType() {
        return 0;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getEducational() {
        return educational;
    }

    public void setEducational(String educational) {
        this.educational = educational;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        // Replaces the list by reference, so later changes to the caller's list show through
        // getLabels.
        this.labels = labels;
    }
}
