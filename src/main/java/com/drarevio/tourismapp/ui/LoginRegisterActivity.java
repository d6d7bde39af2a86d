/*
 * Hosts a login title fragment and a login form fragment in one layout, and answers the title's
 * back click by popping the fragment back stack, or finishing when it is empty.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.fragment.MyLoginFragment;
import com.drarevio.tourismapp.fragment.MyLoginTitle;

public class LoginRegisterActivity extends Activity implements MyLoginTitle.OnBackClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operator_layout);
		FragmentManager fragmentManager = getFragmentManager();
	    fragmentManager.beginTransaction().add(R.id.top_id, new MyLoginTitle())
	        .add(R.id.container,new MyLoginFragment()).commit();
	}

	@Override
	public void backClick() {

		// The two fragments from onCreate are added without addToBackStack, so a count of 0 means
		// only they are showing and back closes the activity. Any later entries are popped one per
		// click.
		int count = getFragmentManager().getBackStackEntryCount();
		if(count==0)
			finish();
		else{
			getFragmentManager().popBackStack();
		}
	}
}
