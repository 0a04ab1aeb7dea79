/*
 * Holds one recruitment post: id, job name, city, street, experience, education, company, salary
 * and post time as strings, a list of labels and a selected flag. getItemType returns 0, so every
 * row has the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A recruitment post row.
 */
public class EmployModel implements MultiItemEntity {

    private String id;
    private String jobName;
    private String city;
    private String street;
    private String experience;
    private String educational;
    private String companyName;
    /**
     * Salary text is kept as received; no currency, unit or range is enforced.
     */
    private String salary;
    private String createTime;
    /**
     * Unlike Apply_Model, this starts as null, so getLabels returns null until setLabels is
     * called. Check for null before iterating.
     */
    private List<String> labels;
    /**
     * False until setSelected(true) is called.
     */
    private boolean selected;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public List<String> getLabels() {
        // Returns the field itself, not a copy, so changes made through it alter this object.
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
