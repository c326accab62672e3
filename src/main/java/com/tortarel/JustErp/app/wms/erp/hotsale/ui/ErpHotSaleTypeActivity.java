package com.tortarel.JustErp.app.wms.erp.hotsale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

import java.util.ArrayList;

/**
 * Hot-sale wave type chooser behind /wms/hotSaleType. Lists the "waveType" strings the hot-sale
 * list passes; tapping one returns it as "waveType".
 */
public class ErpHotSaleTypeActivity extends ErpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wave_type_list);
		isShowInputBtn = false;
		backBtn = findViewById(R.id.top_back_btn);
		((TextView) findViewById(R.id.top_title)).setText("批次类型");
		final ArrayList<String> waveTypes = getIntent().getStringArrayListExtra("waveType");
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.phone_menu_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				final String waveType = waveTypes.get(position);
				((TextView) holder.itemView).setText(waveType);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("waveType", waveType);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}

			@Override
			public int getItemCount() {
				return waveTypes == null ? 0 : waveTypes.size();
			}
		});
	}
}
