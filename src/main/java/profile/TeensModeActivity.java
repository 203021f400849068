package profile;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;

/** Teens mode (swb.qg.ab.GF, the settings row 青少年模式): says that the mode is off. */
public class TeensModeActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_teens_mode;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_set_back).setOnClickListener(view -> finish());
    }
}
