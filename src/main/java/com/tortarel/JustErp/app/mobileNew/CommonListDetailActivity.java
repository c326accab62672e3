/*
 * An activity that shows a detail screen built from a bundled JSON asset. onCreate inflates the
 * layout, wires the top bar's back action and finds the list view, then calls loadData.
 * readTextFromSDcard reads supplierDetail.json from the assets as UTF-8 into resultString.
 * loadData parses that string into CommonDetailResponseModel and passes the first UI data entry to
 * the top bar.
 */
package com.tortarel.JustErp.app.mobileNew;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobileNew.model.CommonDetailResponseModel;
import com.tortarel.JustErp.app.mobileNew.model.ViewsBean;
import com.tortarel.JustErp.app.mobileNew.view.TopBarView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/*
  公共详情demo
*/
public class CommonListDetailActivity extends MobileBaseActivity {

    private TopBarView mTopBarView;

    private ListView mListView;

    private String resultString;

    private CommonDetailResponseModel mCommonDetailResponseModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_detail_layout);
        initComponse();
        loadData();
    }

    private void initComponse(){
        mTopBarView = findViewById(R.id.top_bar_layout);
        mTopBarView.setOnBack(new TopBarView.onBack() {
            @Override
            public void back() {
                // Finishing and then overriding the transition makes the close use the slide-out
                // animations.
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
        mListView = findViewById(R.id.listView);
    }

    private void readTextFromSDcard() {
        try {
            InputStream is = getAssets().open("supplierDetail.json");// 直接以流形式进行读取，而不是文件
            BufferedReader bis = null;
            bis = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so the lines are joined with no separators; the
            // JSON still parses because whitespace between tokens is not needed.
            while ((line = bis.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            bis.close();
            resultString = sb.toString();


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadData(){
        readTextFromSDcard();

        JSONObject objet = (JSONObject) JSON.parse(resultString);

      // The anonymous TypeReference keeps the generic target type for parsing. The result is also
      // stored in mCommonDetailResponseModel.
      CommonDetailResponseModel   model = mCommonDetailResponseModel =   JSON.parseObject(resultString, new TypeReference<CommonDetailResponseModel>() {});

      // The parsed UI data list needs at least one entry, and only its first entry is shown.
      mTopBarView.loadData(model.getUIData().get(0));
    }



}
