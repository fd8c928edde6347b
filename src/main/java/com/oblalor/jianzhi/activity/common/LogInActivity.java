/*
 * Hosts Tab4Fragment from activity_login, hides the fragment's own title and shows an activity
 * title chosen by UCenterService.isLogin instead. The retry button delegates to the fragment's
 * retry listener.
 */
package com.oblalor.jianzhi.activity.common;

import android.os.Bundle;
import android.view.View;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.tab.Tab4Fragment;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ServiceFactory;

public class LogInActivity extends BaseActivity {

    private Tab4Fragment tab4Fragment;

    private UCenterService service = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // The fragment is declared in activity_login, so this lookup works only after
        // setContentView.
        tab4Fragment = (Tab4Fragment) getSupportFragmentManager().findFragmentById(R.id.mTab4Fragment);
        tab4Fragment.setHideTitle(true);
        initData();
    }

    private void initData(){
        // The title is chosen once at creation; it does not change if the login state changes
        // while this screen stays open.
        if(service.isLogin()){
            setTitleText(getResources().getString(R.string.titlebar_ucenter_title));
        }else{
            setTitleText(getResources().getString(R.string.titlebar_login_title));
        }
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return tab4Fragment.getReTryLis();
    }

}
