/*
 * Ships one express order at a time. The operator types or scans a tracking number, and searchPost
 * strips the spaces and posts it to the send endpoint's PdaSend method. On success, the JSON
 * result raises either the JD counter or the general counter, depending on lc_id, and shows the
 * optional cb_lc_id and cb_lc_name rows. Empty results, non-JSON replies and failures end in a
 * voice prompt or an error dialog instead. The camera scan button appears only when the launching
 * intent carries isDst "true"; its result comes back through onActivityResult and is submitted the
 * same way.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpSendsActivity extends ErpBaseActivity
{

	private TextView   titleTxt;
	private TextView   generSendText;
	private TextView   jdSendText;
	private TextView   msgTxt;
	private EditText   sendEdit;
	// 是否显示扫描按钮
	private boolean    isDst  = false;
	private ImageView  mScan;
	private LinearLayout ll_cb_lc_name;
	private LinearLayout ll_cb_lc_id;
	private TextView cb_lc_id_text;
	private TextView cb_lc_name_text;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_erp_sends );
		initComponse();
		initValue();
	}

	/**
	 * 
	* @Title: initComponse 
	* @Description: 初始化组件
	 */
	private void initComponse()
	{
		// The view lookups below must finish before initValue and searchPost touch these fields.
		mScan = (ImageView) findViewById( R.id.skulist_scan );
		titleTxt = (TextView) findViewById( R.id.top_title );
		generSendText = (TextView) findViewById( R.id.send_gener_num_txt );
		jdSendText = (TextView) findViewById( R.id.send_jd_num_txt );
		msgTxt = (TextView) findViewById( R.id.send_result_text );
		sendEdit = (EditText) findViewById( R.id.send_express_order_edit );
		ll_cb_lc_name = (LinearLayout) findViewById( R.id.ll_cb_lc_name );
		ll_cb_lc_id = (LinearLayout) findViewById( R.id.ll_cb_lc_id );
		cb_lc_id_text = (TextView)findViewById( R.id.cb_lc_id_text );
		cb_lc_name_text = (TextView)findViewById( R.id.cb_lc_name_text );
		addEditChangTextListener( sendEdit );
		sendEdit.setImeOptions( EditorInfo.IME_ACTION_DONE );
		// The listener returns true for every editor action, so the event is consumed even when
		// isKeyEnter rejects it and nothing is sent.
		sendEdit.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction( TextView arg0, int actionId, KeyEvent arg2 )
			{
				if( isKeyEnter( actionId, arg2 ) )
				{
					searchPost();
				}
				return true;
			}
		} );

		// Only the exact string "true" enables the scan button; an absent extra or any other value
		// leaves it hidden.
		if(!StringUtil.isEmpty(getIntent().getStringExtra( "isDst" )) && getIntent().getStringExtra( "isDst" ).equals( "true" )){
			isDst = true;
		}
		try
		{
			if(isDst)
			{
				mScan.setVisibility( View.VISIBLE );
				mScan.setOnClickListener( new View.OnClickListener()
				{

					@Override
					public void onClick( View v )
					{
						Intent intent = new Intent();
						intent.setClass( ErpSendsActivity.this, CaptureActivity.class );
						intent.putExtra( "from", "js" );
						intent.putExtra( "jsFun", "" );
						// Request code 7 is not checked in onActivityResult; any RESULT_OK reply
						// that carries data is treated as a scan.
						startActivityForResult( intent, 7 );
						ErpSendsActivity.this.overridePendingTransition( R.anim.anim_from_right, R.anim.anim_to_left );
					}
				} );
			}
			else
			{
				mScan.setVisibility( View.GONE );
			}
			initValue();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * 初值化
	 */
	private void initValue()
	{
		titleTxt.setText( "快递发货（按单）" );
	}
	
	/**
	 * 
	* @Title: searchPost 
	* @Description: 搜索
	 */
	private void searchPost()
	{
		// Only space characters are removed, so "SF 123 456" becomes "SF123456", while tabs or
		// other whitespace stay in.
		String expCod = sendEdit.getText().toString().replaceAll( " ", "" );
		hideInputSoft( sendEdit );
		// Input made only of spaces is empty after stripping, so it shows a toast and no request
		// is sent.
		if( StringUtil.isEmpty( expCod ) )
		{
			showToast( "快递单号不能为空！" );
			return;
		}
		List<Object> inViews = new ArrayList<Object>();
		inViews.add( expCod );
		// PdaSend receives the tracking number as its only argument.
		JustRequestUtil.post( mBaseActivity, "/app/wms/send/send.aspx#isAllowReturnValue=true", "PdaSend", inViews, new RequestCallBack()
		{

			@Override
			public void onSuccess( Object result, String msg )
			{
				try
				{
					// Stopping the loader first means every success branch, including both catch
					// blocks, leaves the indicator cleared.
					stopLoading();
					// An empty result carries no shipment data. The message "追加单号" gets the
					// matching voice prompt, and any other message opens an error dialog.
					if( result.toString().length() == 0 )
					{
						if( msg.equalsIgnoreCase( "追加单号" ) )
						{
							WaveSound.getInstance().playString( mBaseContext, R.raw.zjdh );
						}
						else
						{
							DialogJst.showError( mBaseActivity, msg, 4 );
						}
						sendEdit.getText().clear();
						return;
					}
					JSONObject sendJson = JSONObject.parseObject( result.toString() );
					// Upper-casing lc_id means "jd" and "JD" both count toward the JD total.
					if(sendJson.getString( "lc_id" ).toUpperCase().equals( "JD" ))
					{
					   // The counter is read back from its own text and increased by one, for
					   // example "3" becomes "4".
					   jdSendText.setText( StringUtil.toInt( jdSendText.getText().toString() ) + 1 + "" );
					}
					else
					{
					  generSendText.setText( StringUtil.toInt( generSendText.getText().toString() ) + 1 + "" );
					}
					// A row with no key in this reply is hidden, so values from the previous order
					// don't stay on screen.
					if( sendJson.containsKey( "cb_lc_id" ) )
					{
						ll_cb_lc_id.setVisibility( View.VISIBLE );
						cb_lc_id_text.setText( sendJson.getString( "cb_lc_id" ) );
					}
					else
					{
						ll_cb_lc_id.setVisibility( View.GONE );
					}
					if( sendJson.containsKey( "cb_lc_name" ) )
					{
						ll_cb_lc_name.setVisibility( View.VISIBLE );
						cb_lc_name_text.setText( sendJson.getString( "cb_lc_name" ) );
					}
					else
					{
						ll_cb_lc_name.setVisibility( View.GONE );
					}
					playEnd( msgTxt, expCod + "发货成功!" );
					// Clearing the field readies it for the next scan; the JSONException path
					// below does not clear it.
					sendEdit.getText().clear();
				}
				catch( JSONException e )
				{
					if( result.toString().equalsIgnoreCase( "追加单号" ) )
					{
						WaveSound.getInstance().playString( mBaseContext, R.raw.zjdh );
					}
					else
					{
						DialogJst.showError( mBaseActivity, result.toString(), 4 );
					}
				}
				catch( Exception e )
				{
					DialogJst.showError( mBaseActivity, e, 4 );
				}

			}

			@Override
			public void onFailure( int errorCode, String msg )
			{
				// This exact message (compared ignoring case) plays the already-shipped voice
				// prompt instead of opening a dialog.
				if( msg.equalsIgnoreCase( "操作发货失败,系统已经发货" ) )
				{
					WaveSound.getInstance().playString( mBaseContext, R.raw.yjfh );
				}
				else
				{
					DialogJst.showError( mBaseActivity, msg, 3 );
				}
				// Every failure clears the loader and the input field.
				stopLoading();
				sendEdit.getText().clear();
			}
		} );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		titleTxt = null;
		generSendText = null;
		jdSendText = null;
		msgTxt = null;
		View view = new View( getBaseContext() );
		setContentView( view );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Only a RESULT_OK reply with data is used; its "text" extra goes into the field and is
		// submitted at once.
		if( resultCode == Activity.RESULT_OK )
		{
			if( data != null )
			{
				String barcodeStr = data.getStringExtra( "text" );
				sendEdit.setText( barcodeStr );
				searchPost();
			}
		}
	}
}
