package com.dalmedor.yxrcw.base;

/**
 * 所有需要拓展功能的Fragment或者使用到权限请求的Fragment都需要继承此父类
 */
public abstract class PermissionCheckerFragment extends BaseFragment {
}
