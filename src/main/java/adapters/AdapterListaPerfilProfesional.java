/*
 * Builds an editable form of professional profile fields, one row per entry in the data array,
 * each with a hint, an icon and, for some rows, an example text. Every edit, focus change or
 * dialog pick writes the field's text back into the shared data array and passes the whole array
 * to PerfilProfesionalActivity.setDatosPerfil. The first row acts as a picker: touching it hides
 * the keyboard and opens a single-choice dialog of the active Twitter accounts read from Bbdd. The
 * data, hint and icon arrays are all indexed by row position, so they must be at least as long as
 * data.
 */
package adapters;

import activities.perfiles.PerfilProfesionalActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;

import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import util.Funciones;

public class AdapterListaPerfilProfesional extends BaseAdapter {
	/**
	 * Stores the caller's array itself; the listeners write into it in place, so the caller's
	 * array and getDatos see every edit.
	 */
	String data[];
	String hintsCampos[];
	PerfilProfesionalActivity activity;
	private TypedArray imagenes;
	Bbdd bd=null;
	/**
	 * The Activity must be a PerfilProfesionalActivity, or the cast throws ClassCastException.
	 */
	public AdapterListaPerfilProfesional(String[] hints, String[] dat, Activity a, Bbdd bd) {
		this.data = dat;
		hintsCampos = hints;
		activity = (PerfilProfesionalActivity) a;
		this.bd=bd;
		// One icon per row, looked up by position in getView.
		imagenes = a.getResources().obtainTypedArray(R.array.imagenesPerfilProfMio);

	}
	
	
	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;

	}
	public String[] getDatos(){		
		return data;		
	}
	public void refill(String[] option) {
		data = option;
		notifyDataSetChanged();
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			final LayoutInflater mInflater =(LayoutInflater)

					LayoutInflater.from(activity);
			if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
				holder = (ViewHolder) convertView.getTag();
			}
			else {
				convertView = mInflater.inflate(R.layout.itemperfilprofesional, null);
				holder = new ViewHolder();

				holder.campo = (EditText) convertView
						.findViewById(R.id.campo);
				holder.icono = (ImageView) convertView
						.findViewById(R.id.icono);
				holder.ejemplo = (TextView) convertView
						.findViewById(R.id.ejemplo);
				convertView.setTag(holder);
			}

			Funciones funciones = Funciones.getFunciones(activity);
			funciones.setFonts(activity, convertView);			
			// hintsCampos must have an entry for every position in data, or this indexing throws.
			holder.campo.setHint(hintsCampos[position]);
			// Values equal to "S/D" are not written into the field, which is cleared instead.
			if(!data[position].equals("S/D"))
				holder.campo.setText(data[position]);
			else
				holder.campo.setText("");
			// Replaces the view id with the row position so the listeners can recover the position
			// from v.getId(). After this, findViewById(R.id.campo) no longer finds the field, so
			// the cached holder is the only way to reach it.
			holder.campo.setId(position);

			// Both gaining and losing focus copy the current text into data and push the whole
			// array to the activity.
			holder.campo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText Caption = (EditText) v;

					int position = v.getId();
					if(!hasFocus) {
						data[position]=Caption.getText().toString();
						activity.setDatosPerfil(data);
					}
					else {
						data[position]=Caption.getText().toString();
						activity.setDatosPerfil(data);
					}
				}
			});
			// Runs on every key event and returns false, so the EditText still handles the key
			// itself.
			holder.campo.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					int position = v.getId();
					EditText Caption = (EditText) v;										
					data[position]=Caption.getText().toString();
					activity.setDatosPerfil(data);
					return false;

				}
			});

			// One builder per bind; every position-0 ACTION_DOWN sets its view, items and title
			// again and shows a new dialog.
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			holder.campo.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final EditText editText = (EditText) v;
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					// The soft keyboard is requested for every row except the first, which uses
					// the account dialog instead.
					if(position != 0){
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
					editText.requestFocus();
					int action = event.getAction();		
					if(position == 0 && action == MotionEvent.ACTION_DOWN){
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						final ArrayList<CuentaSocial> cuentasbd = bd.getCuentasActivas(CuentaSocial.TWITTER);
						final View  dialogView = mInflater.inflate(R.layout.dialogusuariotw, null);
						String [] cuentas=null;
						// With n active accounts the options hold n usernames plus a final "not
						// defined" entry; for example, two accounts give three options, and
						// picking index 2 clears the field. With none, the list is empty and the
						// layoutEmpty view is shown.
						if(cuentasbd.size()>0){
							cuentas=new String[cuentasbd.size()+1];
							cuentas[cuentasbd.size()]=activity.getString(R.string.noDefinido);
						}
						else{
							cuentas=new String[0];
							RelativeLayout l=(RelativeLayout)dialogView.findViewById(R.id.layoutEmpty);
							l.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<cuentasbd.size();i++){
							cuentas[i]=cuentasbd.get(i).getUsuario();
						}
						builder.setView(dialogView);						
						final String[] opciones=cuentas;
						builder.setSingleChoiceItems(cuentas,-1,  new DialogInterface.OnClickListener(){          
							public void onClick(DialogInterface dialog, int which){
								Log.d("SPOTLINKER", "seleccionado twitter"+which);
								// An index equal to the account count is the trailing "not
								// defined" entry; any other index writes that username. The result
								// is stored and pushed to the activity like a typed edit.
								if(which==cuentasbd.size())
									editText.setText("");
								else
									editText.setText(opciones[which]);
								data[position]=editText.getText().toString();
								activity.setDatosPerfil(data);
								dialog.cancel();
							}
						});
						builder.setTitle(activity.getString(R.string.usuTw));
						builder.show();
					}					
					// Returning false lets the EditText still handle the touch, which keeps its
					// normal focus and cursor behaviour.
					return false;
				}
			});

			// Only rows 0, 1 and 7 show an example. Every other row hides it explicitly, because a
			// recycled row may still show one.
			switch(position){
			case 0:
				holder.ejemplo.setVisibility(View.VISIBLE);
				holder.ejemplo.setText(activity.getString(R.string.ejemploTw));
				break;
			case 1:
				holder.ejemplo.setVisibility(View.VISIBLE);
				holder.ejemplo.setText(activity.getString(R.string.ejemploLinkedin));
				break;
			case 7:
				holder.ejemplo.setVisibility(View.VISIBLE);
				holder.ejemplo.setText(activity.getString(R.string.ejemploWeb));
				break;
			case 15:
				holder.ejemplo.setVisibility(View.GONE);				
				break;
			default:
				holder.ejemplo.setVisibility(View.GONE);
				break;
			}

			// The icons array must have an entry at this position; getDrawable reads it for every
			// bind.
			holder.icono.setImageDrawable(imagenes.getDrawable(position));			

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return convertView;
	}



	private class ViewHolder {
		EditText campo;
		ImageView icono;
		TextView ejemplo;
	}

}
