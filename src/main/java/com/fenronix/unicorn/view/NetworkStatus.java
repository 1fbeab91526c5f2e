/*
 * A LinearLayout that shows a page's network state: a looping loading animation, a failure panel
 * with a refresh button, or nothing once loading succeeds. Callers move it between states with
 * loading, loadFail and loadSucess, and each of these records a code that getState returns. A tap
 * on refresh is passed to the RefreshListener if one is set.
 */
package com.fenronix.unicorn.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

public class NetworkStatus extends LinearLayout {


    private int temp=0;//0为初始状态，1为loading，2为加载失败状态


    public NetworkStatus(Context context) {
        this(context, null);
    }

    public NetworkStatus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the private addView(Context) below, not ViewGroup.addView, and that method
        // inflates the layout and attaches it.
        addView(context);
    }

    private ImageView gitView;
    private View llWrong;
    private void addView(Context mContext) {
        View view = View.inflate(mContext, R.layout.network_state, null);
        gitView= (ImageView) view.findViewById(R.id.iv_network_loading);
        ViewGroup.LayoutParams anim_params =  gitView.getLayoutParams();
        // The side is 100 scaled by FONT_SIZE_RATE and cut to an int. For example, a rate of 1.5
        // gives 150 px and a rate of 1.234 gives 123 px.
        anim_params.width = (int) (100 * UnicornApplication.FONT_SIZE_RATE);
        anim_params.height = (int) (100 * UnicornApplication.FONT_SIZE_RATE);
        gitView.setLayoutParams(anim_params);
        // The image's background in network_state must be an AnimationDrawable, or this cast
        // throws. It is started only if it is not already running.
        AnimationDrawable animationDrawable = (AnimationDrawable) gitView.getBackground();
        if (!animationDrawable.isRunning()){
            animationDrawable.start();
        }
        llWrong = view.findViewById(R.id.ll_network_wrong);
        view.findViewById(R.id.refresh_network)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap on refresh does nothing.
                        if (refreshListener!=null){
                            refreshListener.againRefresh();
                        }
                    }
                });
        addView(view);
    }


    /**
     * Returns the code left by the last of loading, loadFail or loadSucess, or 0 if none has run.
     */
    public int getState(){
        return temp;
    }
    public void loadFail(){
        temp=2;
        setVisibility(VISIBLE);
        llWrong.setVisibility(VISIBLE);
        gitView.setVisibility(INVISIBLE);
    }

    /**
     * Hides only this container and leaves the children's visibility as it was. loading and
     * loadFail each set both children again, so the next state is drawn correctly.
     */
    public void loadSucess(){
        temp=0;
        setVisibility(GONE);

    }

    public void loading(){
        temp=1;
        setVisibility(VISIBLE);
        llWrong.setVisibility(INVISIBLE);
        gitView.setVisibility(VISIBLE);

    }


    /**
     * One listener at a time: each call to setRefreshListener replaces the previous one.
     */
    private  RefreshListener refreshListener;

    public   void setRefreshListener(RefreshListener refreshListener){
        this.refreshListener=refreshListener;
    }

    public interface  RefreshListener{
        public void againRefresh();
    }
}
