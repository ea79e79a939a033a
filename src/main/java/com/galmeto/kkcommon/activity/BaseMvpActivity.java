package com.galmeto.kkcommon.activity;

import android.os.Bundle;

import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen with a presenter: the presenter class is the second type argument, made when the
 * screen is created and given the screen as its view; it lets go of the view when the screen goes.
 */
public class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {
    public P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Type type = getClass().getGenericSuperclass();
            while (!(type instanceof ParameterizedType) && type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            }
            Class<P> presenterClass = (Class<P>) ((ParameterizedType) type).getActualTypeArguments()[1];
            mPresenter = presenterClass.newInstance();
            mPresenter.attachView((V) this);
        } catch (Exception e) {
            Logger.logException(TAG, "cannot make the presenter of " + getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
