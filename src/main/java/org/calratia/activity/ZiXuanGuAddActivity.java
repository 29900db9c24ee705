/*
 * Its add and search handlers both open ZiXuanGuSearchActivity, and onCreate only sets the layout,
 * menu and title.
 */
package org.calratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.calratia.R;

public class ZiXuanGuAddActivity extends SuperFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixuangu_add);
		setMenu();
		setTitle(R.string.zixuangu_title);
	}
	public void add(View view){
		Intent intent = new Intent(ZiXuanGuAddActivity.this,ZiXuanGuSearchActivity.class);
		startActivity(intent);
	}
	
	public void search(View view){
		Intent intent = new Intent(ZiXuanGuAddActivity.this,ZiXuanGuSearchActivity.class);
		startActivity(intent);
		
	}
}
