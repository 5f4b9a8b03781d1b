/*
 * Shows images one per page in a dialog that reuses the news dialog layout with its title view
 * hidden. Builder.create passes the URL list and the showButton flag to the dialog. The pager
 * adapter then builds an ImageView for each URL, and Picasso loads the image into it. Unlike the
 * news dialog, swiping stays enabled, and the tab dots only show the position.
 */
package com.lorvotro.micocacolaandina.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlertDialogOnboarding extends AlertDialog {
	static final String TAG = "AlertDialogOnboarding";
	List<String> urlsList;
	boolean showButton;
	
    public AlertDialogOnboarding(Context context) {
		super(context);
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops anything still posted to the handler when the dialog closes.
                handler.removeCallbacksAndMessages(null);
            }
        });

        View view = getLayoutInflater().inflate(R.layout.news_dialog, null);
        // INVISIBLE, unlike GONE, keeps the title's space in the layout.
        view.findViewById(R.id.title).setVisibility(View.INVISIBLE);
        setView(view);
    }

    ViewPager pager;
    Handler handler = new Handler();
    PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// The list must be set through the Builder before the dialog is shown, because the
			// count reads it directly.
			return urlsList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An empty or null URL leaves a blank page. A relative one is prefixed with the
			// commercial client base URL, so img/1.png loads from that base.
			String url = urlsList.get(position);
            ImageView imageView = new ImageView(getContext());
			if (!TextUtils.isEmpty(url)) {
				if (!url.startsWith("http://") && !url.startsWith("https://")){
					url = ClientService.getBaseUrlComercialCliente() + url;
				}
				Picasso.get().load(url).into(imageView);
			}
			container.addView(imageView);
			return imageView;
		}

	};
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        pager = this.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageListener);
        TabLayout tabLayout = this.findViewById(R.id.tab_dots);
        tabLayout.setupWithViewPager(pager, true);
        // Only the dots lose clickability; swiping the pager still changes pages.
        for (View v : tabLayout.getTouchables()) {
        	v.setClickable(false);
		}
    }
	
    static public class Builder extends AlertDialog.Builder {
        List<String> urlsList;
        boolean showButton;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        public Builder setImagesUrlsList(List<String> list) {
            urlsList = list;
            return this;
        }
        
        public Builder setShowButton(boolean show) {
        	showButton = show;
        	return this;
        }
        
        /**
         * Only the context, URL list and flag reach the dialog. A title, message or buttons set on
         * the builder are not applied.
         */
        @Override
        public AlertDialogOnboarding create() {
        	AlertDialogOnboarding dlg = new AlertDialogOnboarding(getContext());
            dlg.urlsList = urlsList;
            dlg.showButton = showButton;
            return dlg;
        }
    }
}
