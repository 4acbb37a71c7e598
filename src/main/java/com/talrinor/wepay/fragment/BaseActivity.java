/*
 * Base screen for the payment flow, which keeps one UIData per activity across recreation and
 * drives every screen change as a fragment transaction. Screens go into fragment_container,
 * dialog-style screens go into fragment_dialog_container behind a touch-blocking mask, and a
 * two-step 3D flip can swap a screen halfway through. Each pushed transaction is named by the
 * fragment's class name, and backToFragment(Class) and isTopFragment rely on that name to find
 * entries. A single loading dialog is reused by the showNetProgress overloads, which only show it
 * when the network check passes.
 */
package com.talrinor.wepay.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.talrinor.maframe.UIData;
import com.talrinor.maframe.concurrent.CancelListener;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.anim.Rotate3dAnimation;
import com.talrinor.wepay.widget.dialog.LoadingDialog;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity
{
    // Parameter key for UIData
    public static final String UIDATA = "uidata";

    // Default uidata of current Activity
 	public UIData mUIData = null;
 	
 	/**
 	 * Created lazily on the first progress call, then reused; each call replaces its cancel
 	 * listener and message.
 	 */
 	private LoadingDialog progressDialog = null;
 	
 	public static final int FRAGMENT_LAYOUT = R.layout.wepay_activity_wepay;
 	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This is set before super.onCreate because restored fragments get their onCreate inside
        // super.onCreate, and BaseFragment reads mUIData there.
        if(savedInstanceState == null)
        {
            mUIData = createUIData();
        }
        else
        {
            mUIData = (UIData) savedInstanceState.getSerializable(UIDATA);
        }
        super.onCreate(savedInstanceState);
    }

    protected abstract UIData createUIData();
	
    @Override
    public void finish()
    {
        // This runs before super.finish() because dismissProgress does nothing once isFinishing()
        // is true.
        dismissProgress();
        super.finish();
    }
	
    /******************* fragment ****************/
    public void startFirstFragment(Fragment fragment)
    {
    	// No back-stack entry is added, so this screen becomes the root that back navigation
    	// cannot pop. commitAllowingStateLoss lets it commit after state is saved, at the cost of
    	// losing the change if the activity is then recreated.
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	transaction.replace(R.id.fragment_container, fragment);
    	transaction.commitAllowingStateLoss();
    }
    
	public void startFragment(Fragment fragment)
	{
		// The keyboard is hidden first so it does not stay open over the incoming screen.
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null)
		{
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	// The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
    	// other way.
    	transaction.setCustomAnimations(R.anim.wepay_push_right_in, R.anim.wepay_push_left_out, R.anim.wepay_push_left_in, R.anim.wepay_push_right_out);
    	transaction.replace(R.id.fragment_container, fragment);
    	// The entry name is the class name; backToFragment(Class) and isTopFragment match against
    	// it.
    	transaction.addToBackStack(fragment.getClass().getName());
    	transaction.commitAllowingStateLoss();
	}
	
	public void startFadeInOutFragment(Fragment f)
	{
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus() != null)
		{
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.fragment_container, f);
		transaction.addToBackStack(f.getClass().getName());
		transaction.commitAllowingStateLoss();
	}
	
	public void startDialogFragment(Fragment f)
	{
		findViewById(R.id.layout_dialog_mask).setVisibility(View.VISIBLE);
		// Returning true consumes every touch on the mask, so views under the dialog cannot be
		// tapped.
		findViewById(R.id.layout_dialog_mask).setOnTouchListener(new View.OnTouchListener()
		{
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		findViewById(R.id.fragment_dialog_container).setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(f.getClass().getName());
		transaction.replace(R.id.fragment_dialog_container, f);
		transaction.commitAllowingStateLoss();
	}
	
	public void closeDialogFirstFragment()
	{
		// The pop also runs the dialog fragment's back-stack entry in reverse.
		backToFragment();
		findViewById(R.id.layout_dialog_mask).setVisibility(View.GONE);
	}
	
	public void startRotateFragment(boolean push, Fragment f)
	{
		if(f == null) return;
		// The caller's push flag becomes the rotation direction, and true means a new fragment is
		// pushed at the midpoint.
		startRotateRunnable(push, true, f);
	}
	
	public void backRotateFragment(boolean push)
	{
		// Rotates backwards and pops the back stack at the midpoint.
		startRotateRunnable(false, false, null);
	}
	
	public void startRotateRunnable(final boolean forward, final boolean push, final Fragment f)
	{
		final ViewGroup group = (ViewGroup) findViewById(R.id.fragment_parent);
		// The rotation centre is taken from the container's size at call time, so a container not
		// yet laid out gives 0.
		final float centerX = group.getWidth() / 2.0f;
		final float centerY = group.getHeight() / 2.0f;
		final Rotate3dAnimation rotate = createRotateAnimation(true, forward, centerX, centerY);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		rotate.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posting runs the swap and the second half on the next message loop pass, after
				// this animation callback has returned.
				group.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						if(push)
						{
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					    	transaction.replace(R.id.fragment_container, f);
					    	transaction.addToBackStack(f.getClass().getName());
					    	transaction.commitAllowingStateLoss();
						}
						else
						{
							backToFragment();
						}
						// For forward the first half is built with 0 and 90 and this half with -90
						// and 0, so the view turns edge-on, the content changes, and it turns back
						// in from the other side.
						Rotate3dAnimation rotate2 = createRotateAnimation(false, forward, centerX, centerY);
						rotate2.setInterpolator(new DecelerateInterpolator());
						group.startAnimation(rotate2);
					}
				});
				
			}
		});
		group.startAnimation(rotate);
	}
	
	private static Rotate3dAnimation createRotateAnimation(boolean first , boolean forward, float centerX, float centerY)
	{
		Rotate3dAnimation rotate = null;
		if(first)
		{
			if(forward)
			{
				// Each half lasts 150 ms, so a whole flip takes 300 ms plus the posted gap.
				rotate = new Rotate3dAnimation(0, 90, centerX, centerY, true);
			}
			else
			{
				rotate =new Rotate3dAnimation(0, -90, centerX, centerY, true);
			}
		}
		else
		{
			if(forward)
			{
				rotate = new Rotate3dAnimation(-90, 0, centerX, centerY, false);
			}
			else
			{
				rotate =new Rotate3dAnimation(90, 0, centerX, centerY, false);
			}
		}
		
		rotate.setDuration(150);
		// Keeps the end state so the view stays edge-on until the second half starts.
		rotate.setFillAfter(true);
		
		return rotate;
	}
	
	public void backToFragment() 
	{
		getSupportFragmentManager().popBackStack();
	}
	
	public void backToFragmentImmediate()
	{
		getSupportFragmentManager().popBackStackImmediate();
	}

	public void backToFragment(Class<? extends Fragment> fClass) 
	{
		// Example: with entries A, B, C and B requested, popBackStack(B, 0) removes C and leaves B
		// on top; flag 0 keeps the named entry itself.
		String key = fClass.getName();
		FragmentManager manager = getSupportFragmentManager();
		// Screens are pushed untagged, under a back-stack entry named by their class.
		boolean onStack = false;
		for(int i = 0; i < manager.getBackStackEntryCount(); i++)
		{
			onStack |= key.equals(manager.getBackStackEntryAt(i).getName());
		}
		if(onStack)
		{
			manager.popBackStack(key, 0);
		}
		else
		{
			try 
			{
				boolean result = true;
				// Pops one entry at a time, synchronously, until popBackStackImmediate reports
				// nothing was popped, which empties the back stack.
				while(result)
				{
					result = manager.popBackStackImmediate();
				}
				Fragment f = null;
				List<Fragment> list = manager.getFragments();
				if(list != null && list.size() > 0)
				{
					for(Fragment fragment : list)
					{
						// An existing instance still held by the manager is reused before a new
						// one is built.
						if(fragment != null && fragment.getClass().getName().compareTo(key) == 0)
						{
							f = fragment;
							break;
						}
					}
				}
				if(f == null)
				{
					// Needs an accessible no-argument constructor; if there is none, the exception
					// lands in the empty catch and nothing is shown.
					f = fClass.newInstance();
				}
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// The new screen is not added to the back stack, so it becomes the root.
				transaction.replace(R.id.fragment_container, f);
				transaction.commitAllowingStateLoss();
			} 
			catch (Exception e)
			{
				// navigation failure is ignored
			}
		}
	}
	
	protected final boolean isTopFragment(String tag)
	{
		// An empty tag is rejected at once, so an empty stack, whose top name defaults to "", can
		// never match.
		if(TextUtils.isEmpty(tag))
		{
			return false;
		}
		int backCount = getSupportFragmentManager().getBackStackEntryCount();
		String topFragment = "";
		if(backCount != 0)
		{
			// The top is the last entry, named by the class name given to addToBackStack.
			topFragment = getSupportFragmentManager().getBackStackEntryAt(backCount - 1).getName();
		}
		return topFragment.equals(tag);
	}

    /***************** progress ******************/
	
    public boolean showNetProgress(String msg)
	{
		// Level 0 with no listener makes the dialog non-cancelable.
		return showNetProgressWithCancel(msg, null, 0);
	}

    public void showNetProgress(String msg, View anchor)
	{
		showNetProgressWithView(msg, null, 0, anchor);
	}
	
	public boolean showNetProgress(String msg, CancelListener cl)
	{
		// A listener means level 1, so back cancels the dialog and the listener gets 1.
		return showNetProgressWithCancel(msg, cl, 1);
	} 
	
	public boolean showNetProgress(String msg, CancelListener cl, int level)
	{
		return showNetProgressWithCancel(msg, cl, level);
	}

	private boolean showNetProgressWithView(String msg, 
			final CancelListener cl, 
			final int level, View anchor)
	{
		// When offline, only a toast is shown and false is returned, so callers can skip the
		// request.
		boolean bNetIsOpen = AppEnvironment.checkNetWork();
		if(!bNetIsOpen)
		{
			CpToast.makeText(getString(R.string.wepay_error_net_unconnect)).show();
		}
		else
		{
			if(progressDialog == null)
			{
				progressDialog = new LoadingDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if(anchor!=null){
				progressDialog.setAnchorView(anchor);
			}
			// Example: cl null and level 0 gives false, so back cannot close the dialog; any
			// listener or nonzero level makes it cancelable.
			progressDialog.setCancelable((cl != null || level != 0));
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(cl != null)
					{
						// The listener is called before the level is checked, so it runs even when
						// level 3 then finishes the activity.
						cl.onCancel(level);
					}
					
					switch (level)
					{
					case 0: return;
					case 1: return;
					case 2: return;
					case 3: 
						finish(); //当返回级别为3时,关闭当前activity
						return;
					default: 
						return;
					}
				}
			});
			progressDialog.setMessage(TextUtils.isEmpty(msg) ? 
					getString(R.string.wepay_common_loading) : msg);
			progressDialog.show();
		}
		return bNetIsOpen;
	}
	
	private boolean showNetProgressWithCancel(String msg,  
			CancelListener cl, int level)
	{
		return showNetProgressWithView(msg, cl, level, null);
	}
	
	/**
	 * 关闭网络请求弹出框
	 */
	public void dismissProgress()
	{
		if(!isFinishing() && progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public boolean checkNetWork() 
	{
        boolean isOpen = AppEnvironment.checkNetWork();
        if (!isOpen) 
        {
            CpToast.makeText(getString(R.string.wepay_error_net_unconnect)).show();
            return false;
        }
        return true;
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The same key is read back both in onCreate and in onRestoreInstanceState.
        outState.putSerializable(UIDATA, mUIData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mUIData = (UIData) savedInstanceState.getSerializable(UIDATA);
    }

    public static final int RESULT_FAIL = 1023;
    public static final int RESULT_SUCCESS = 1024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
