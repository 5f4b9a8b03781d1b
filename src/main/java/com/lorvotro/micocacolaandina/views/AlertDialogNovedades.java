/*
 * Shows news items one page at a time in a dialog and reports reads and actions back to the
 * server. Pages change only through the Next button, because touches on the pager and on the tab
 * dots are disabled. A page that stays selected for three seconds and has not been reported yet
 * sends a read report. The pending report sits in a shared Handler, which is cleared on each page
 * change and on dismissal. novedadId tracks the item that Go to news opens, and a page's action
 * button sends a confirmed action and updates that page in place.
 */
package com.lorvotro.micocacolaandina.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.Novedad;
import com.lorvotro.micocacolaandina.domain.NovedadesResponse;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertDialogNovedades extends AlertDialog {
	static final String TAG = "AlertDialogNovedades";
	/**
	 * Delay in milliseconds a page must stay selected before it counts as read.
	 */
	static final int NOVEDAD_LEIDA_TIME = 3000;
	List<Novedad> novedadList;
	/**
	 * Id of the item Go to news opens. 0 means not yet set; the first page the adapter builds
	 * fills it in, and next() moves it forward.
	 */
	private int novedadId = 0;

    public AlertDialogNovedades(Context context) {
		super(context);
		// Dismissing drops any read report still waiting, so closing within three seconds of a
		// page appearing sends no report for that page.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
            }
        });

        View view = getLayoutInflater().inflate(R.layout.news_dialog, null);
        setView(view);
        // Null listeners only create the buttons. Go to news and Next later get their own
        // listeners, which replace the default close on click, while Close keeps that default.
        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.go_to_news), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.next), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.close), (DialogInterface.OnClickListener) null);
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
			return novedadList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Novedad novedad = novedadList.get(position);
			final View itemView = getLayoutInflater().inflate(R .layout.news_item, container, false);
			if (novedad.getNoticiaUrlImagen() != null) {
				String url = novedad.getNoticiaUrlImagen();
				// Relative image paths are prefixed with the commercial client base URL, so
				// images/a.png loads from that base followed by images/a.png.
				if (!url.startsWith("http://") && !url.startsWith("https://")){
					url = ClientService.getBaseUrlComercialCliente()
							+ novedad.getNoticiaUrlImagen();
				}
				Picasso.get().load(url).into(((ImageView) itemView.findViewById(R.id.image)));
			}

			Spanned title = Html.fromHtml(novedad.getNoticiaTitulo());
			Spanned bajada = Html.fromHtml(novedad.getNoticiaBajada());
			Spanned text = Html.fromHtml(novedad.getNoticiaTexto());
            ((TextView) itemView.findViewById(R.id.title)).setText(title);
            ((TextView) itemView.findViewById(R.id.bajada)).setText(bajada);
            ((TextView) itemView.findViewById(R.id.text)).setText(text);
            Button button = ((Button) itemView.findViewById(R.id.button));
            // There are three cases. An action already sent hides the button and shows the
            // post-action text, falling back to the confirmation text when that text is empty. An
            // empty action name just hides the button. Otherwise the button asks for confirmation
            // and then sends the action.
            if (novedad.isAccionEnviado()) {
            	Spanned postAccion = Html.fromHtml(novedad.getTextoPostAccion());
            	if (postAccion.length() == 0) postAccion = Html.fromHtml(novedad.getTextoConfirmacion());
                button.setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.confirmacion)).setText(text);
                ((TextView) itemView.findViewById(R.id.confirmacion)).setText(postAccion);
            } else if (novedad.getAccionNombre().length() == 0) {
            	button.setVisibility(View.GONE);
            } else {
	            button.setText(novedad.getAccionNombre());
	            button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check is repeated on each click, so once the action succeeds,
						// further taps do nothing.
						if (!novedad.isAccionEnviado())
							novedadAccion(itemView, novedad);
					}
				});
            }

            if (novedadId == 0) {
                novedadId = novedad.getNoticiaId();
            }
            container.addView(itemView);
			return itemView;
		}

	};
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener(){
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override public void onPageScrollStateChanged(int state) {}
		// Each selection cancels the previous page's pending report and starts a new three second
		// timer. Items already read or actioned get no timer.
		@Override public void onPageSelected(int position) {
			handler.removeCallbacksAndMessages(null);
        	final Novedad novedad = novedadList.get(position);
        	if (!novedad.isLeidaEnviado() && !novedad.isAccionEnviado()) {
	        	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						novedadLeida(novedad);
					}
				}, NOVEDAD_LEIDA_TIME);
        	}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning true consumes every touch, which stops swiping.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		};
        pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setOnTouchListener(touchListener);
        pager.addOnPageChangeListener(pageListener);
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_dots);
        tabLayout.setupWithViewPager(pager, true);
        for (View v : tabLayout.getTouchables()) {
        	v.setClickable(false);
		}
        
        // Page 0 does not trigger onPageSelected when the pager is first attached, so its read
        // report is scheduled here, skipped as there. An empty list throws on get(0).
        if (!novedadList.get(0).isLeidaEnviado() && !novedadList.get(0).isAccionEnviado()) {
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				novedadLeida(novedadList.get(0));
			}
		}, NOVEDAD_LEIDA_TIME);
        }

        // With one item there is no next page, so Next is hidden from the start.
        if (novedadList.size() <= 1)
        	getButton(BUTTON_NEGATIVE).setVisibility(View.GONE);
        
        // This is set after super.onCreate has built the buttons. It replaces the default dismiss,
        // so the dialog closes only when novedadPopupRead finds MainActivity.
        getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                novedadPopupRead();
			}
		});
	}
	
	public void next() {
		// setCurrentItem fires onPageSelected, which schedules the read report. Next is hidden on
		// reaching the last index; with three items, moving from 1 to 2 hides it.
		int nextPage = (pager.getCurrentItem()+1);
		pager.setCurrentItem(nextPage);
        novedadId = novedadList.get(pager.getCurrentItem()).getNoticiaId();
        if (nextPage == novedadList.size()-1) {
        	getButton(BUTTON_NEGATIVE).setVisibility(View.GONE);
		}
	}
	
	static public class Builder extends AlertDialog.Builder {
		List<Novedad> novedadList;
		public Builder(Context context) {
			super(context);
		}
		public Builder(Context context, int theme) {
			super(context, theme);
		}
		
		public Builder setNovedadList(List<Novedad> list) {
			novedadList = list;
			return this;
		}

		/**
		 * Only the context and the list reach the dialog. The list must be set and non-empty
		 * before showing, because onCreate reads its first item.
		 */
		@Override
		public AlertDialogNovedades create() {
			AlertDialogNovedades dlg = new AlertDialogNovedades(getContext());
			dlg.novedadList = novedadList;
			return dlg;
		}
	}

	void novedadPopupRead() {
	    Activity activity = null;
	    Context currentContext = getContext();
	    // The dialog's context may wrap the Activity, so base contexts are followed until an
	    // Activity appears or a context that is not a wrapper is reached.
	    while (currentContext instanceof ContextWrapper) {
	        if (currentContext instanceof Activity) {
	            activity = (Activity) currentContext;
	            break;
	        } else {
                currentContext = ((ContextWrapper) currentContext).getBaseContext();
            }
        }
	    // Only MainActivity can open the news screen. Otherwise the dialog stays open and the
	    // cause is logged.
	    if (activity instanceof MainActivity) {
	        ((MainActivity) activity).openNovedades(novedadId);
	        dismiss();
        } else {
	        Log.e(TAG, "Could not retrieve MainActivity from the context.");
	        if (activity != null) {
	            Log.e(TAG, "The retrieved Activity is: " + activity.getClass().getName());
            } else {
	            Log.e(TAG, "No Activity context could be found. Actual context: " + getContext().getClass().getName());
            }
        }
	}

	void novedadAccion(final View view, final Novedad novedad) {
		final Spanned textoConfirmacion = Html.fromHtml(novedad.getTextoConfirmacion());
		new AlertDialog.Builder(getContext())
            .setTitle(R.string.confirm)
        	.setMessage(textoConfirmacion)
            .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
                    doAccion(view, novedad);
				}
			})
            .setNegativeButton(getContext().getString(R.string.cancel), null)
            .create()
            .show();
	}
	
	void doAccion(final View novedadView, final Novedad novedad) {
		final View button = novedadView.findViewById(R.id.button);
		final View progress = novedadView.findViewById(R.id.progress);
		// Hiding the button stops a second send while the request runs, and every failure path
		// shows it again.
		button.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		String codEmpCom = "noCommerce";
		if (UserUtils.getInstance().getSelectedComerce() != null) {
			codEmpCom = UserUtils.getInstance().getSelectedComerce();
		}
		Call<NovedadesResponse> call = ClientService.getRetro().create(ApiClientService.class).confirmarAccionNovedad(codEmpCom, novedad.getNoticiaId(), UserUtils.getInstance().getToken());

		try
		{
			call.enqueue(new Callback<NovedadesResponse>() {
				@Override
				public void onResponse(Call<NovedadesResponse> call, Response<NovedadesResponse> response) {
					progress.setVisibility(View.GONE);
					NovedadesResponse res = response.body();
					// Only a body whose response is OK counts as success. A null body, as Retrofit
					// gives for an error HTTP status, shows the generic network message; any other
					// body shows its responseDetail.
					if (res != null && "OK".equals(res.getResponse())) {
						// Marking the item disables further sends from the button and stops
						// onPageSelected from scheduling a read report for it.
						novedad.setAccionEnviado(true);
                        Spanned text = Html.fromHtml(novedad.getTextoPostAccion());
                        TextView tv = ((TextView) novedadView.findViewById(R.id.confirmacion));
                        tv.setText(text);
                        tv.setVisibility(View.VISIBLE);
					} else {
						String error = res == null ? getContext().getString(R.string.error_network_generic) : res.getResponseDetail();
						Log.e(TAG, error);
						Utils.showMessage(getContext(), error, Toast.LENGTH_LONG);
						button.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(Call<NovedadesResponse> call, Throwable t) {
					progress.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					Log.e(TAG, "Error accion novedad: " + t.getMessage());
					Utils.showMessage(getContext(), getContext().getString(R.string.error_network_generic), Toast.LENGTH_LONG);
				}
			});
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	void novedadLeida(final Novedad novedad) {
        String s = "noCommerce";
		if (UserUtils.getInstance().getSelectedComerce() != null){
			s= UserUtils.getInstance().getSelectedComerce();
		}
        Call<NovedadesResponse> call = ClientService.getRetro().create(ApiClientService.class).setLeidaNovedad(s,novedad.getNoticiaId(), UserUtils.getInstance().getToken());
    	try
    	{
			call.enqueue(new Callback<NovedadesResponse>() {
				@Override
				public void onResponse(Call<NovedadesResponse> call, Response<NovedadesResponse> response) {
					NovedadesResponse res = response.body();
					if (res != null && "OK".equals(res.getResponse())) {
						// Only an OK reply marks the item read; every error is only logged.
						novedad.setLeidaEnviado(true);
					} else {
                        String error = res == null ? "error desconocido" : res.getResponseDetail();
                        Log.e(TAG, "Error set novedad leída: " + error);
    				}
				}

				@Override
				public void onFailure(Call<NovedadesResponse> call, Throwable t) {
                    Log.e(TAG, "Error set novedad leída: " + t.getMessage());
				}
			});
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
	}

	@Override
	public void show() {
		// getButton returns a button only once show() has created the dialog, so the Next listener
		// is attached here. It replaces the default dismiss, so Next keeps the dialog open.
		super.show();
        getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                next();
			}
		});
	}
}
