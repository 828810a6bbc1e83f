/*
 * Screen for entering or editing a guest check-in. It first fills the form from intent extras,
 * then a background task overwrites those values with the stored check-in for this alias and room,
 * if one comes back. The departure field cannot be typed into: tapping it opens a date picker,
 * whose listener then opens a time picker. Both listeners write the shared mYear..mMin fields and
 * rebuild fechaSalida through updateDisplay. Submitting with every field filled runs hacerCheckin
 * in the background. On success the activity finishes with result code 1, the room number, and
 * whether the departure lies in the future.
 */
package activities.peticiones;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import elbeTia.DatosCheckin;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import aldeZo.Staff;

import util.TypefaceSpan;

public class HacerCheckinActivity extends SherlockFragmentActivity {

	private String alias = "";
	private String tnombre = "";
	private String tapellidos = "";
	private String tHabitacion = "";

    private int idPeticion = 0;
    private int idSala = 0;

	private EditText nombre;
    private EditText apellidos;
    private EditText habitacion;
    private EditText fecha;

	/**
	 * Read from the extras; it only chooses the heading text and colour, and the form behaves the
	 * same either way.
	 */
	private boolean tieneCheckin = false;
    /**
     * Starts as the moment the activity is built, but sending stays blocked until fecha has text.
     * Only updateDisplay and the load task set that text, and both also set this field.
     */
    private Date fechaSalida = new Date();

	private SherlockFragmentActivity actividad;
    private TextView titulo;

    /**
     * Picker state shared by both listeners, updateDisplay and the load task; mMonth is zero-based
     * as in Calendar, and mHour runs 0-23.
     */
    private int mHour;
    private int mDay;
    private int mMin;
    private int mMonth;
    private int mYear;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nuevo_checkin);

		// Tablets keep free rotation, while phones are locked to portrait.
		boolean isTablet = getResources().getBoolean(R.bool.esTablet);
        if(isTablet){
            Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else{
            Log.d("SPOTLINKER", "orientacion: estoy en un movil");
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		actividad = this;

		try {

			// Without extras, every field keeps its empty or zero default and the form starts
			// blank.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
                alias = extras.getString("alias");
                idSala = extras.getInt("idSala");
                tnombre = extras.getString("nombre");
				tapellidos = extras.getString("apellidos");
				tHabitacion = extras.getString("numHabitacion");
				tieneCheckin = extras.getBoolean("tieneCheckin");
                idPeticion = extras.getInt("idPeticion");
			}

			//configurar cajon superior
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

			SpannableString titulo = new SpannableString(getString(R.string.ActionBarAnadirCheckin));
			// The span covers the whole title, so the custom typeface applies to every character.
			titulo.setSpan(new TypefaceSpan(this), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);

            this.titulo = (TextView)findViewById(R.id.titulo);
            nombre = (EditText)findViewById(R.id.nombre);
			apellidos = (EditText)findViewById(R.id.apellidos);
			habitacion = (EditText)findViewById(R.id.habitacion);
            fecha = (EditText)findViewById(R.id.fechaSalida);
			Button btnEnviar = (Button) findViewById(R.id.btnEnviar);
			
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
     		this.titulo.setTypeface(tf);

            // Turquoise heading for an existing check-in, red for a new one.
            if (tieneCheckin) {
				this.titulo.setText(getString(R.string.checkinRealizado));
				this.titulo.setTextColor(getResources().getColor(R.color.turquesa));
            }
            else {
				this.titulo.setText(getString(R.string.tituloAnadirCheckin));
				this.titulo.setTextColor(getResources().getColor(R.color.rojo));
            }

			nombre.setText(tnombre);
			apellidos.setText(tapellidos);
            habitacion.setText(tHabitacion);

			// Obtener la instancia del calendario (mañana por defecto)
	        final Calendar c = Calendar.getInstance();
	        // 86400000 ms is 24 hours, so the default date is tomorrow and the time defaults to
	        // 12:00. These values only seed the pickers; the text field itself stays empty.
	        c.setTimeInMillis(c.getTimeInMillis()+86400000);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = 12;
            mMin = 0;

			// Runs in parallel with the rest of onCreate, and its onPostExecute later overwrites
			// the fields and pickers if stored data is returned.
			cargarCheckinUsuario cargarUsuario = new cargarCheckinUsuario();
			cargarUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			fecha.setClickable(true);
			// With no focus and no input type, no keyboard appears and a tap reaches the click
			// listener instead of editing the text.
			fecha.setFocusable(false);
			fecha.setInputType(InputType.TYPE_NULL);
			fecha.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    datePickerDialog.show(getSupportFragmentManager(), "datepicker");
                }
			});

            // The listener fields are instance initialisers, so they already exist at this point.
            // These pickers open on the defaults and are rebuilt once the load task finishes.
            timePickerDialog = TimePickerDialog.newInstance(mTimeSetListener, mHour, mMin, false, false);
            datePickerDialog = DatePickerDialog.newInstance(mDateSetListener, mYear, mMonth, mDay,false);

            btnEnviar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any empty field, including a departure never chosen, shows a centred toast
					// and sends nothing.
					if (nombre.getText().toString().equals("")
							|| apellidos.getText().toString().equals("")
							|| habitacion.getText().toString().equals("")
                            || fecha.getText().toString().equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorRellenarCampos), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else {
						// Room, first name and surname are copied now; alias, idSala, idPeticion
						// and fechaSalida are read from the activity fields on the background
						// thread.
						hacerCheckin hacerCheckin = new hacerCheckin(habitacion.getText().toString(), nombre.getText().toString(), apellidos.getText().toString());
						hacerCheckin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
								
				}
			});

        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

	}

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Storing the date and then opening the time picker turns date and time into a
                // single two-step choice, with the field refreshed after each step.
                public void onDateSet(DatePickerDialog datePickerDialog, int year,int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                    timePickerDialog.show(actividad.getSupportFragmentManager(), "timepicker");
                }
            };

    // corresponds to a time picker and takes a time set listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMin = minute;
					updateDisplay();
				}
			};

    // updates the date in the Text View
    private void updateDisplay() {
    	// Minutes are padded to two digits but hours are not, so mHour 9 and mMin 5 give "9:05".
    	// The date part prints mMonth + 1 because months are zero-based, and the text ends with a
    	// space.
    	String min = "00";
    	if (mMin != 0) {
    		min = String.format("%02d", mMin);
    	}
        fecha.setText( new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear).append(" ").append(mHour).append(":").append(min).append(" "));
        // This Date constructor counts years from 1900 and months from zero, hence mYear-1900 with
        // mMonth unshifted. It builds the moment in the default time zone with zero seconds.
        fechaSalida = new Date(mYear-1900, mMonth, mDay, mHour, mMin);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			// The home arrow simply closes the screen without setting a result.
			switch (item.getItemId()) {
			case android.R.id.home:
					finish();
					break;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}
	
	private class hacerCheckin extends AsyncTask<Void, Void, Boolean> {
		
		String hab = "";
		String nomb = "";
		String ape = "";

		
		public hacerCheckin(String pHab, String pNomb, String pApe) {
			hab = pHab;
			nomb = pNomb;
			ape = pApe;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean resultado = false;
			try {
				Staff staff = Staff.getStaff();
				// A non-numeric room makes Integer.valueOf throw; the catch leaves resultado
				// false.
				resultado = staff.anadirCheckinUsuario(alias, Integer.valueOf(hab), nomb, ape, fechaSalida, idSala, idPeticion, actividad);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultado;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// On false the activity stays open and nothing is shown.
				if (result) {
					boolean tieneCheckinNuevo = true;
					Date hoy = new Date();
					// A departure at or before the current moment is reported to the caller as
					// tieneCheckin false.
					if (fechaSalida.compareTo(hoy) <= 0)
						tieneCheckinNuevo = false;

					Intent data = new Intent();
					// The room is parsed again from the field rather than taken from hab.
					data.putExtra("habitacion", Integer.valueOf(habitacion.getText().toString()));
					data.putExtra("tieneCheckin", tieneCheckinNuevo);
					setResult(1, data);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	private class cargarCheckinUsuario extends AsyncTask<Void, Void, Integer> {
		
		private DatosCheckin datos;

		public cargarCheckinUsuario() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Staff staff = Staff.getStaff();
				ArrayList<Integer> error = new ArrayList<Integer>();
				// Only datos is used afterwards. An exception leaves it null, and doInBackground
				// returns 0 in every case.
				datos = staff.consultarCheckin(idSala, alias, actividad, error, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				// With null datos, the extras-based text and the default tomorrow-at-noon pickers
				// stay in place.
				if (datos != null) {
					
					nombre.setText(datos.nombre);
					apellidos.setText(datos.apellidos);
					habitacion.setText(String.valueOf(datos.numHabitacion));
					
					Date fecha1 = datos.fechaSalida;
					java.util.Calendar c = java.util.Calendar.getInstance(); 
				    c.setTime(fecha1); 
				    mYear = c.get(Calendar.YEAR);
		            mMonth = c.get(Calendar.MONTH);
		            mDay = c.get(Calendar.DAY_OF_MONTH);
		            mHour = c.get(Calendar.HOUR_OF_DAY);
		            mMin = c.get(Calendar.MINUTE);

                    // The pickers are rebuilt so that they open on the loaded departure rather
                    // than on the defaults.
                    timePickerDialog = TimePickerDialog.newInstance(mTimeSetListener, mHour, mMin, false, false);
                    datePickerDialog = DatePickerDialog.newInstance(mDateSetListener, mYear, mMonth, mDay,false);

                    String min = "00";
			    	if (mMin != 0) {
			    		min = String.format("%02d", mMin);
			    	}
			        fecha.setText( new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear).append(" ").append(mHour).append(":").append(min).append(" "));
			        // fechaSalida takes the loaded instant directly, seconds included, instead of
			        // rebuilding it from the picker fields as updateDisplay does.
			        fechaSalida = c.getTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
}
