package com.dalmedor.yxrcw.base;

/**
 * 本APP所有fragment都需要继承此类
 */
public abstract class YXFragment extends PermissionCheckerFragment {
}
