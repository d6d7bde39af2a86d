/*
 * Fills the operator layout with a search top fragment in the top container and a search class
 * fragment in the main container, committed in one transaction with no back stack entry.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.fragment.SearchClassFragment;
import com.drarevio.tourismapp.fragment.SearchTopFragment;

public class OperatorActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operator_layout);
		FragmentManager fragmentManager = getFragmentManager();
	    fragmentManager.beginTransaction().add(R.id.top_id, new SearchTopFragment())
	        .add(R.id.container,new SearchClassFragment()).commit();
	}
	
}
