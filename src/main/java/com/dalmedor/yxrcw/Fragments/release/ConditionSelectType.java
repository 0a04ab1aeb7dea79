/*
 * Request codes that pair startForResult calls with onFragmentResult checks for picker fragments;
 * this file's fragment uses SELECT_AREA.
 */
package com.dalmedor.yxrcw.Fragments.release;

/**
 * The codes differ from one another, so a single result handler can branch on them; their order
 * does not follow the declaration order.
 */
public class ConditionSelectType {

    //筛选区域
    public static final int SELECT_AREA = 0x00000065;
    //筛选岗位类型
    public static final int SELECT_POSITION_TYPE = 0x00000066;
    //筛选薪资
    public static final int SELECT_SALARY = 0x00000067;
    //筛选经验
    public static final int SELECT_EXPERIENCE = 0x00000068;
    //筛选学历
    public static final int SELECT_EDUCATION = 0x00000069;
    //筛选年薪
    public static final int SELECT_YEAR_SALARY = 0x0000006d;
    //性别
    public static final int SELECT_SEX = 0x0000006a;
    //筛选期望居住地址
    public static final int SELECT_EXPECT_ADDRESS = 0x0000006b;
    //筛选意向岗位类型
    public static final int SELECT_EXPECT_JOB_TYPE = 0x0000006e;
    //筛选店铺类型
    public static final int SELECT_SHOP_TYPE = 0x0000006c;
}
