/*
 * Shows the user's public profile as a list of display strings and lets each row be edited through
 * a dialog; the save button sends the profile to the server. On activity creation the list and
 * button are wired, then two background loads start, one from the local database and one from the
 * server. Both write the shared perfil, datosPerfil and tienePerfil fields while holding a lock on
 * the fragment, then refresh the list. Dialog handlers change perfil and the matching datosPerfil
 * slot, and actualizarLista pushes datosPerfil into the adapter. Saving picks modify or create
 * from tienePerfil, caches the profile locally on a zero result and removes the fragment.
 */
package fragments.perfiles;

import activities.inicial.PerfilActivoActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaPerfilPublico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.Perfil;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import selriVik.Conversiones;

import aldeZo.Usuarios;

import util.Funciones;

/**
 * Pantalla que muestra y guarda el perfil publico del usuario
 */

public class PerfilPublicoFragment extends SherlockFragment
{
	/**
	 * Rows show datosPerfil in order, and a clicked row's position alone decides which profile
	 * field the click handler edits.
	 */
	private ListView listView;
	/**
	 * Profile model being edited. It stays null until one of the loads sets it, and row clicks are
	 * ignored while it is null.
	 */
	private Perfil perfil;
	/**
	 * Display strings indexed by list row. The loads replace the whole array, while dialogs
	 * rewrite single slots such as datosPerfil[11] for children.
	 */
	private String[] datosPerfil;
	/**
	 * Set once a profile came from the database or the server. It stops the database load from
	 * overwriting the current profile, makes saving call modify instead of create, and chooses
	 * between REGULAR and MALA when the server load fails.
	 */
	private boolean tienePerfil=false;
	/**
	 * Made visible while the server load or the save runs, and hidden again in their
	 * onPostExecute.
	 */
	private ProgressBar progreso;
	/**
	 * Host activity seen through BaseAppInterface, used to report the connection state after the
	 * server load.
	 */
	private BaseAppInterface interfaz2;
	/**
	 * Database handle copied from whichever of the two known host activity types holds this
	 * fragment; it is left null for any other host.
	 */
	private Bbdd bd;
	/**
	 * Reference to this fragment, kept so that guardarPerfil's onPostExecute can remove it from
	 * the fragment manager.
	 */
	private PerfilPublicoFragment fragmento;

	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Declares that this fragment adds items to the host's options menu.
        setHasOptionsMenu (true);

        // Inflate the layout for this fragment
        return inflater.inflate (R.layout.fragment_perfilpublico, container, false);
    }

	/**
	 * Carga eventos a botones y elementos de la lista
	 */

	 @Override
	public void onActivityCreated (Bundle state)
	{
		super.onActivityCreated (state);

		// Every setup step below runs inside this try. An exception, such as a host that does not
		// implement BaseAppInterface, is printed, and the steps after it are skipped.
		try
		{
			// Applies the default typeface to every view under the fragment's root layout.
			Funciones fu = Funciones.getFunciones (getActivity ());

			// Hacemos que todos los elementos de la pantalla cuelguen de la tipografia por defecto
			fu.setFonts (getActivity (), getView ().findViewById (R.id.layoutPerfilPublicoFragment));

			// Must be set before guardarPerfil can finish, because its success path removes this
			// reference.
			fragmento = this;

			// Obtenemos la interfaz de la actividad y la base de datos
			interfaz2 = (BaseAppInterface) getActivity ();
			// Casting to BaseAppInterface fails for a host that does not implement it, and the
			// catch below then handles the exception.
			Activity actividad = getActivity ();
			// Both checks run, so if the host matched both types, the PerfilActivoActivity
			// database would win.
			if (actividad instanceof BaseAppActivity)
				bd = ((BaseAppActivity) getActivity ()).bd;
			if (actividad instanceof PerfilActivoActivity)
				bd = ((PerfilActivoActivity) getActivity ()).bd;

			/**
			 * Cargamos los campos de la lista
			 */

			listView = (ListView) getView ().findViewById (R.id.listaPerfil);
			// The progress bar is looked up here, before the tasks below start, because their
			// onPreExecute uses it at once.
			progreso = (ProgressBar) getView ().findViewById (R.id.progressbar);

			listView.setOnItemClickListener (new AdapterView.OnItemClickListener () 
			{
				/**
				 * Click sobre un campo de la lista
				 * 
				 * Muestra un dialogo para que el usuario rellene o modifique el valor
				 */

				@Override
				public void onItemClick (AdapterView<?> parent, View view,
						final int posicion, long id)
				{
					// Before any load has finished there is no model to edit, so the click is
					// dropped and no dialog opens.
					if (perfil != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder (getActivity ());

						LayoutInflater inflater = getActivity ().getLayoutInflater ();

						// Row titles indexed by position, used as the dialog title at the end of
						// this handler.
						final String[] titulo = getResources ().getStringArray (R.array.camposPerfilPublico);

						// Row 1 edits the free public text in a text dialog, prefilled with the
						// current value when there is one.
						if (posicion==1)
						{
				            final View view1 = inflater.inflate (R.layout.dialogtextolibre, null);
					        final EditText texto = (EditText) view1.findViewById (R.id.texto);
					        if (perfil.getTextoLibrePublico ()!=null)
					        	texto.setText (perfil.getTextoLibrePublico ());
					        builder.setView (view1);

					        builder.setPositiveButton (getString (R.string.aceptar), new DialogInterface.OnClickListener ()
					        {
								@Override
								public void onClick (DialogInterface dialog, int id)
								{
							        // Accepting writes both the model and the display slot, then
							        // refreshes the list; cancelling leaves both unchanged.
							        perfil.setTextoLibrePublico (texto.getText ().toString ());
					        		datosPerfil[1]=texto.getText ().toString ();
							        actualizarLista ();
								}
					        });
						} else if (posicion==2)
						{
							// Row 2 is the birth date. The picker starts at today unless a date is
							// stored. Date.getYear counts from 1900, so a stored getYear of 90
							// opens at 1990; getMonth is zero-based, like Calendar.MONTH and the
							// picker.
							Calendar c = Calendar.getInstance ();
							int yearI = c.get (Calendar.YEAR);
							int monthI = c.get (Calendar.MONTH);
							int dayI = c.get (Calendar.DAY_OF_MONTH);

							Date fechaPrevia = perfil.getfNacimiento ();
							if (fechaPrevia!=null)
							{
								yearI=fechaPrevia.getYear ()+1900;
								monthI=fechaPrevia.getMonth ();
								dayI=fechaPrevia.getDate ();
							}

							// The picker is shown on its own rather than through the builder, so
							// the shared show at the end skips position 2.
							new DatePickerDialog (getActivity (), mDateSetListener, 
									yearI,
									monthI, 
									dayI).show ();
						} else if (posicion==0) {
							// Row 0 edits the Twitter user only when the host is
							// PerfilActivoActivity; with any other host the builder gets no
							// content, and the dialog shown at the end carries just the title.
							Activity actividad = getActivity ();
							if (actividad instanceof PerfilActivoActivity)
							{

								final View view1 = inflater.inflate (R.layout.dialogtextolibre, null);
								final EditText texto = (EditText) view1.findViewById (R.id.texto);
								if (perfil.getUsuarioTw ()!=null)
									texto.setText (perfil.getUsuarioTw ());
								// Sets the example text from R.string.ejemploTw as a hint in the
								// input field.
								texto.setHint (R.string.ejemploTw);

								builder.setView (view1);

						        builder.setPositiveButton (getString (R.string.aceptar), new DialogInterface.OnClickListener ()
						        {
									@Override
									public void onClick (DialogInterface dialog, int id)
									{
								        perfil.setUsuarioTw (texto.getText ().toString ());
						        		datosPerfil[0]=texto.getText ().toString ();
								        actualizarLista ();
									}
						        });
							}

						} else if ((posicion==0)||(posicion==4)||(posicion==5)||(posicion==6)||(posicion==7)||
								(posicion==8)||(posicion==9)||(posicion==12))
						{
							int elementos = 0;
							if (posicion==0)
								elementos=R.array.rangoEdadLista;
							else if (posicion==4)
								elementos=R.array.sexoLista;
							else if (posicion==5)
								elementos=R.array.paisLista;
							else if (posicion==6)
								elementos=R.array.estadoCivilLista;
							else if (posicion==7)
								elementos=R.array.nivelEstudiosLista;
							else if (posicion==8)
								elementos=R.array.nivelIngresosLista;
							else if (posicion==9)
								elementos=R.array.profesionLista;
							else if (posicion==12)
								elementos=R.array.horoscopoLista;

							// Final copy of the chosen array id, so the anonymous listener below
							// can read it.
							final int lista = elementos;

							// An index of -1 leaves no entry preselected. There is no positive
							// button: the first tap saves the choice and closes the dialog at
							// once.
							builder.setSingleChoiceItems (elementos, -1, new DialogInterface.OnClickListener ()
							{
								@Override
								public void onClick (DialogInterface dialog, int which)
								{
									Log.d ("SPOTLINKER", "seleccionado"+which);

									// A zero id means the position matched no array, so nothing is
									// written and the list is only refreshed.
									if (lista!=0)
									{
										// The switch key is the clicked row, so each case writes
										// its own model setter and the same slot in datosPerfil.
										switch (posicion)
										{
											case 2:
										        perfil.setRangoEdad (String.valueOf (which));
												datosPerfil[2]=getResources ().getStringArray (R.array.rangoEdadLista2)[which];
												break;
											case 4:
										        perfil.setSexo (String.valueOf (which));
												datosPerfil[4]=getResources ().getStringArray (R.array.sexoLista2)[which];
												break;
											case 5:
										        perfil.setPais (String.valueOf (which));
												datosPerfil[5]=getResources ().getStringArray (R.array.paisLista2)[which];
												break;
											case 6:
										        perfil.setEstadoCivil (String.valueOf (which));
												datosPerfil[6]=getResources ().getStringArray (R.array.estadoCivilLista2)[which];
												break;
											case 7:
										        perfil.setNivelEstudios (String.valueOf (which));
												datosPerfil[7]=getResources ().getStringArray (R.array.nivelEstudiosLista2)[which];
												break;
											case 8:
										        perfil.setNivelIngresos (String.valueOf (which));
												datosPerfil[8]=getResources ().getStringArray (R.array.nivelIngresosLista2)[which];
												break;
											case 9:
										        perfil.setProfesion (String.valueOf (which));
												datosPerfil[9]=getResources ().getStringArray (R.array.profesionLista2)[which];
												break;
											case 12:
												perfil.setHoroscopo (String.valueOf (which));
												datosPerfil[12]=getResources ().getStringArray (R.array.horoscopoLista2)[which];
												break;
										}
									}	

							        actualizarLista ();
									dialog.cancel ();
								}
							});
						} else if ((posicion==3)||(posicion==10)||(posicion==14)||(posicion==15))
						{
							int elementos=0;
							// Defaults for a position with no branch below: an empty check array
							// and no selection.
							boolean[] activos = new boolean[0];
							ArrayList<Integer> seleccionados =new ArrayList<Integer> ();
							if (posicion==3)
							{
								elementos=R.array.aficionesLista2;
								// The boolean form presets the checkboxes. The list form holds the
								// same ids as 0-based indices, so "1,3" gives checks at 0 and 2
								// and the list [0, 2].
								activos = parseaSeleccionados (perfil.getAficiones (),getResources ()
										.getStringArray (R.array.aficionesLista2).length);
								seleccionados=parseaSeleccionados (perfil.getAficiones ());
							} else if (posicion==10)
							{
								elementos=R.array.idiomasLista2;
								activos = parseaSeleccionados (perfil.getIdiomas (),getResources ()
										.getStringArray (R.array.idiomasLista2).length);
								seleccionados=parseaSeleccionados (perfil.getIdiomas ());
							} else if (posicion==14)
							{
								elementos=R.array.musicaLista2;
								activos = parseaSeleccionados (perfil.getTipoMusica (),getResources ()
										.getStringArray (R.array.musicaLista2).length);
								seleccionados=parseaSeleccionados (perfil.getTipoMusica ());
							} else if (posicion==15)
							{
								elementos=R.array.cineLista2;
								activos = parseaSeleccionados (perfil.getTipoCine (),getResources ()
										.getStringArray (R.array.cineLista2).length);
								seleccionados=parseaSeleccionados (perfil.getTipoCine ());
							}

							// Checkbox taps change this list while the dialog is open, but the
							// model only changes when accept calls guardaCambios; cancelling drops
							// the taps.
							final ArrayList<Integer> selected = seleccionados;
							builder.setMultiChoiceItems (elementos, activos, new DialogInterface.OnMultiChoiceClickListener () {
							           @Override
									public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							               // Checking appends the index. Unchecking removes it by
							               // value through Integer.valueOf, because remove(int)
							               // would remove by list position instead.
							               if (isChecked) {
							                    // If the user checked the item, add it to the selected items
							            	   selected.add (which);
							               } else if (selected.contains (which)) {
							                    // Else, if the item is already in the array, remove it 
							            	   selected.remove (Integer.valueOf (which));
							               }
							           }
							       });
							builder.setPositiveButton (getString (R.string.aceptar), new DialogInterface.OnClickListener () {
					               @Override
								public void onClick (DialogInterface dialog, int id) {
					            	  // Turns the chosen indices into ids and display text and
					            	  // stores them under the clicked row.
					            	  guardaCambios (selected,posicion);
					               }
					           });
						} else if (posicion==13)
						{
							// Row 13 is the smoker flag, shown as a switch.
							final View view1 = inflater.inflate (R.layout.dialogfumador, null);
							final Switch fumador = (Switch) view1.findViewById (R.id.fumador);

							// The stored code is parsed as an integer: values below 2 show the
							// switch off, 2 and above show it on.
							if (Integer.valueOf (perfil.getFumador ())<2)
								fumador.setChecked (false);
							else
								fumador.setChecked (true);

							// Each toggle writes "2" or "1" and Si or No to the model at once, so
							// accept only refreshes the list, and cancelling the dialog keeps the
							// last toggle in the model.
							fumador.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
							{
								@Override
								public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
								{
									if (isChecked)
									{
										perfil.setFumador("2");
										datosPerfil[13]=getString (R.string.Si);
									} else
									{
										perfil.setFumador("1");
								        datosPerfil[13]=getString (R.string.No);
									}
								}
							});

							builder.setView (view1);

					        builder.setPositiveButton (getString (R.string.aceptar), new DialogInterface.OnClickListener ()
					        {
								@Override
								public void onClick (DialogInterface dialog, int id)
								{
							        actualizarLista ();
								}
					        });
						} else if (posicion==11)
						{
				            // Row 11 is the number of children. The field uses a numeric keyboard
				            // and shows 0 when nothing is stored.
				            final View view1 = inflater.inflate (R.layout.dialogtextolibre, null);
					        final EditText texto = (EditText) view1.findViewById (R.id.texto);
					        if (perfil.getHijos ()!=null)
					        	texto.setText (perfil.getHijos ());
					        else
						        texto.setText ("0");
					        texto.setInputType (InputType.TYPE_CLASS_NUMBER);
					        builder.setView (view1);

					        builder.setPositiveButton (getString (R.string.aceptar), new DialogInterface.OnClickListener ()
					        {
								@Override
								public void onClick (DialogInterface dialog, int id)
								{
									String hijos=texto.getText ().toString ();

									// An empty entry is stored as "0", so the Integer.valueOf
									// calls on the children count during load caching and saving
									// get a number.
									if (hijos.equals (""))
										hijos="0";

									perfil.setHijos (hijos);
									datosPerfil[11]=hijos;
							        actualizarLista ();
								}
					        });
						}


						// The date row already opened its own picker, so every other row gets its
						// title from titulo here and is shown.
						if (posicion!=2)
						{
					        builder.setTitle (titulo[posicion]);

					        // Mostramos el dialogo
					        builder.show ();
						}

					}
						
				}

			});

			// Pulsacion sobre el boton guardar
			Button btnGuardar = (Button) getView ().findViewById (R.id.btnGuardar);
			// The save runs off the UI thread on the thread pool; guardarPerfil shows progress and
			// handles the result.
			btnGuardar.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					guardarPerfil tarea = new guardarPerfil ();
					tarea.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
				}	
			});

			// Sixteen empty slots, one per row, so the handlers can write indexes 0 to 15 before
			// any load has replaced the array.
			datosPerfil = new String[]{"","","","","","","","",
					"","","","","","","",""};

			// Both loads run in parallel on the thread pool. The server profile, when it arrives,
			// takes precedence over the database one, whichever finishes first.
			cargaPerfilBd tarea = new cargaPerfilBd ();
			tarea.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);

			cargaPerfil tarea2 = new cargaPerfil ();
			tarea2.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e)
		{
			e.printStackTrace ();
		}

	}

	/**
	 * Convierte una cadena con un texto con los identificadores de aficiones en un array booleano
	 * 
	 * @param cadena
	 * @param longitud
	 * @return
	 */

	public boolean[] parseaSeleccionados (String cadena, int longitud)
	{
		// Turns a comma-separated list of 1-based ids into checkbox states of the given length.
		// "2,3" with length 4 gives [false, true, true, false]. An empty string or "0" leaves
		// every entry false. Each id must be between 1 and longitud, and cadena must not be null.
		boolean[] r = new boolean[longitud];

		String[] aux = cadena.split (",");

		if (!cadena.equals (""))
			if (!cadena.equals ("0"))
				for (int i=0;i<aux.length;i++)
					r[(Integer.valueOf (aux[i]))-1]=true;

		return r;
	}

	/**
	 * Convierte una cadena con un texto con los identificadores de aficiones en un arraylist
	 * 
	 * @param cadena
	 * @return
	 */

	public ArrayList<Integer> parseaSeleccionados (String cadena)
	{
		// Same parsing as above, but returns the ids as 0-based indices in string order, so "3,1"
		// gives [2, 0]. An empty string or "0" gives an empty list.
		ArrayList<Integer> r = new ArrayList<Integer> ();

		String[] aux = cadena.split (",");

		if (!cadena.equals (""))
			if (!cadena.equals ("0"))
				for (int i=0;i<aux.length;i++)
					r.add ((Integer.valueOf (aux[i]))-1);

		return r;
	}

	/**
	 * Guarda los cambios provenientes de un array de seleccionados, incluyendo la actualizacion de la lista
	 * 
	 * @param seleccionados
	 * @param campo
	 */

	public void guardaCambios (ArrayList<Integer> seleccionados, int campo)
	{
		// Rebuilds the stored id string and its display text from the chosen 0-based indices, in
		// the order they were checked. For field 3 with [2, 0], cambios becomes "3,1" and valores
		// becomes element 2, a comma and element 0 of aficionesLista2. An empty selection stores
		// "0" and shows an empty string. Any exception is printed and the model is left as it was
		// before the failing step.
		try
		{
			String cambios="";
			String valores="";
			String[] arrayValores = null;

			if (seleccionados.size ()==0)
				cambios="0";
			else
			{
				if (campo==3)
					arrayValores = getResources ().getStringArray (R.array.aficionesLista2);
				else if (campo==10)
					arrayValores = getResources ().getStringArray (R.array.idiomasLista2);
				else if (campo==14)
					arrayValores = getResources ().getStringArray (R.array.musicaLista2);
				else if (campo==15)
					arrayValores = getResources ().getStringArray (R.array.cineLista2);

				for (int i=0;i<seleccionados.size ();i++)
				{
					cambios+=String.valueOf (seleccionados.get (i)+1);
					valores+=arrayValores[seleccionados.get (i)];
					if (i<seleccionados.size ()-1)
					{
						cambios+=",";
						valores+=",";
					}

				}
			}

			if (campo==3)
		        perfil.setAficiones (cambios);
			else if (campo==10)
		        perfil.setIdiomas (cambios);
			else if (campo==14)
		        perfil.setTipoMusica (cambios);
			else if (campo==15)
		        perfil.setTipoCine (cambios);
			
    		// The field number doubles as the display slot, since multiple-choice rows keep their
    		// text at their own row index.
    		datosPerfil[campo]=valores;
	        actualizarLista ();
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * Forwards the picked date to updateDate, passing the day first.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {

		        @SuppressWarnings("deprecation")
				@Override
		        public void onDateSet (DatePicker view, int year,
		                              int monthOfYear, int dayOfMonth) {
		        	updateDate (dayOfMonth, monthOfYear, year);
		        }
		    };

	/**
	 * Actualiza la fecha de nacimiento
	 * 
	 * @param day
	 * @param month
	 * @param year
	 */

	@SuppressWarnings("deprecation")
	private void updateDate(int day, int month, int year) 
	{
		// The deprecated Date constructor takes years since 1900, and the picker's month is
		// already zero-based, so it is passed through unchanged.
		Date d = new Date (year-1900,month,day);

		String fecha = Conversiones.convertirFechaAString (d);

		Toast toast;

		// A birth date that is too recent only shows a toast and leaves the stored date unchanged.
		if (menor18 (day,month,year))
		{
			toast = Toast.makeText (getActivity ().getApplicationContext (), getString  (R.string.demasiadoJoven), Toast.LENGTH_LONG);
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show ();
		} else
		{
			// The model keeps the Date, the row shows the formatted string, and the age range is
			// set to "1".
			perfil.setfNacimiento (d);
			datosPerfil[2]=fecha;
			perfil.setRangoEdad ("1");
			// Actualizamos la lista
	        actualizarLista ();
		}
	}

	/**
	 * Comprueba si una persona es menor de 13 años
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @return
	 */

	private boolean menor18(int day, int month, int year) {
		// Returns true when the whole-year age is below 13. Someone born 13 calendar years ago
		// whose birthday is still ahead this year gets 13 - 1 = 12, which counts as under 13.
		boolean menor=false;
		Calendar c = Calendar.getInstance ();
		int yearI = c.get (Calendar.YEAR);

		// Age in whole years: one year less while this year's birthday has not come yet.
		int diff = yearI-year;
		if (c.get (Calendar.MONTH)<month || (c.get (Calendar.MONTH)==month && c.get (Calendar.DAY_OF_MONTH)<day))
			diff--;
		if (diff<13)
			menor=true;

		return menor;
	}

	/**
	 * Actualiza la lista de valores de perfil
	 */

	private void actualizarLista ()
	{
		try 
		{

			// The first call creates the adapter over datosPerfil; later calls pass the current
			// array to refill, because the loads replace the array with a new one. This runs only
			// on the UI thread, from dialog handlers and from onPostExecute.
			if (listView.getAdapter ()==null)
			{
				AdapterListaPerfilPublico eventLogAdapter = new AdapterListaPerfilPublico(datosPerfil, getActivity (),true);
				listView.setAdapter (eventLogAdapter);
				listView.invalidate ();
			} else
			{
				((AdapterListaPerfilPublico) listView.getAdapter ()).refill (datosPerfil);
				listView.invalidate ();
			}
		} catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * Asincrono para cargar el perfil publico desde la bbdd
	 * 
	 */

	private class cargaPerfilBd extends AsyncTask <Void, Void, Integer>
	{
		/**
		 * Reads the cached public profile from the local database and adopts it only if no other
		 * profile has been adopted yet.
		 */
		public cargaPerfilBd ()
		{}

		@Override
		protected Integer doInBackground (Void... params)
		{
			// The database read runs outside the lock, and only the check and assignment below
			// hold it.
			Perfil perfilBd = bd.getPerfilPublico ();

			// Si hay perfil publico cargado y aun no hay otro, mostrarlo en la lista
			synchronized (PerfilPublicoFragment.this)
			{
				// The check and the write sit under the same lock the server load uses, so a
				// profile already adopted from the server is never overwritten by the cached one.
				if (perfilBd != null && !tienePerfil)
				{
					perfil = perfilBd;
					datosPerfil = perfil.getPerfilCampos (getActivity ());
					tienePerfil=true;
				}
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate (Void... values)
		{}

		@Override
		protected void onPreExecute ()
		{}

		@Override
		protected void onPostExecute (Integer result)
		{
			// The list is refreshed even when nothing was adopted, which the first time also
			// creates the adapter over the empty slots.
			actualizarLista ();
		}

		@Override
		protected void onCancelled ()
		{
			// Cancelling the task shows an operation-cancelled toast.
			Toast toast = Toast.makeText (getActivity ().getApplicationContext (), getString (R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show ();
		}
	}

	/**
	 * Carga el perfil publico desde el servidor.
	 * 
	 * Actualiza la bbdd y el estado de conexion con el servidor
	 * 
	 */

	private class cargaPerfil extends AsyncTask <Void, Void, Integer>
	{
		/**
		 * Fetches the public profile from the server for the current user's id and alias, caches
		 * it in the database and reports the connection state to the host.
		 */
		public cargaPerfil ()
		{}

		@Override
		protected Integer doInBackground (Void... params)
		{
			Usuarios conexion = Usuarios.getUsuarios ();
			Perfil perfilServidor = conexion.consultarPerfilPublico (ApplicationState.usuario.idUsuario,
					ApplicationState.usuario.alias,getActivity ());

			// Si se ha cargado el perfil, almacenarlo en la bbdd y mostrarlo en la lista
			if (perfilServidor!=null)
			{
				synchronized (PerfilPublicoFragment.this)
				{
					// The server profile is adopted without checking tienePerfil, so it replaces
					// any profile taken from the database.
					perfil = perfilServidor;
					datosPerfil = perfil.getPerfilCampos (getActivity ());
					tienePerfil=true;
				}

				// Guardar perfil publico en la BD
		        bd.addPerfilPublico (perfil.getUsuarioTw (),
		        					perfil.getTextoLibrePublico (),
		        					perfil.getFecha (),
		        					perfil.getAficiones (),
		        					Integer.valueOf (perfil.getSexo ()),
		        					Integer.valueOf (perfil.getPais ()),
		        					Integer.valueOf (perfil.getEstadoCivil ()),
		        					Integer.valueOf (perfil.getNivelEstudios ()),
		        					Integer.valueOf (perfil.getNivelIngresos ()),
		        					Integer.valueOf (perfil.getProfesion ()),
		        					perfil.getIdiomas (),
		        					Integer.valueOf (perfil.getHijos ()),
		        					Integer.valueOf (perfil.getHoroscopo ()),
		        					Integer.valueOf (perfil.getFumador ()),
		        					perfil.getTipoMusica (),
		        					perfil.getTipoCine ());

				// The connection state is set on the UI thread, because doInBackground runs off
				// it.
				PerfilPublicoFragment.this.getActivity ().runOnUiThread (new Runnable() {
				     @Override
				    public void run ()
				     {
				    	 interfaz2.setEstadoConexion (Enumerados.TipoEstadoConexion.BUENA.valor);
				     }
				});
			} else
			{
				// Si no se ha podido cargar el perfil...
				PerfilPublicoFragment.this.getActivity ().runOnUiThread (new Runnable() {
				     @Override
				    public void run ()
				     {
						// ... pero si se tenia uno local, entonces es por conexion regular

						if (tienePerfil)
							interfaz2.setEstadoConexion (Enumerados.TipoEstadoConexion.REGULAR.valor);
						// Si no se tenia, no hay conexion
						else
					    	interfaz2.setEstadoConexion (Enumerados.TipoEstadoConexion.MALA.valor);
				     }
				});
			}

			// The result is ignored; onPostExecute refreshes the list and hides the progress bar
			// either way.
			return 0;
		}

		@Override
		protected void onProgressUpdate (Void... values)
		{}

		@Override
		protected void onPreExecute ()
		{
			// The spinner stays visible until onPostExecute; both this task and the save share it.
			progreso.setVisibility (View.VISIBLE);
		}

		@Override
		protected void onPostExecute (Integer result)
		{
			actualizarLista ();
			progreso.setVisibility (View.GONE);
		}

		@Override
		protected void onCancelled ()
		{

			Toast toast = Toast.makeText (getActivity ().getApplicationContext (), getString (R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show ();
		}
	}

	/**
	 * Tarea asincrona para guardar el perfil publico del usuario.
	 * 
	 * Crea o actualiza el perfil publico en el servidor usando el webservice. Si termina con
	 * exito, guardamos el perfil en local
	 */

	private class guardarPerfil extends AsyncTask <Void, Void, Integer>
	{
		/**
		 * Sends the edited profile to the server and, on a zero result, stores it in the local
		 * database. Returns the server result, or -2 when there is no profile or an exception
		 * occurs.
		 */
		public guardarPerfil ()
		{}

		@Override
		protected Integer doInBackground (Void... params)
		{
			try
			{
				// Si se cumplen las condiciones necesarias
				if (perfil!=null)
				{
					// De cara al servidor
					String usuarioTw = perfil.getUsuarioTw ();
					// An empty Twitter user or free text is replaced with "S/D" before sending,
					// and that same value is also written to the database.
					String textoLibre = perfil.getTextoLibrePublico ();

					if (usuarioTw.equals (""))
						usuarioTw = "S/D";

					if (textoLibre.equals (""))
						textoLibre = "S/D";

					Usuarios conexion = Usuarios.getUsuarios ();

					int error;

					// A profile that came from the database or the server is modified; otherwise
					// one is created. The two calls take their arguments in different orders:
					// modify puts the free text third and adds a fixed 0 after the children count,
					// while create puts it after the film types. Keep each order as written.
					if (tienePerfil)
						error=conexion.modificarPerfilPublico (ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass,
								textoLibre, Integer.valueOf (perfil.getRangoEdad ()) ,perfil.getAficiones (),
								Integer.valueOf (perfil.getSexo ()),Integer.valueOf (perfil.getPais ()),Integer.valueOf (perfil.getEstadoCivil ()),
								Integer.valueOf (perfil.getNivelEstudios ()),Integer.valueOf (perfil.getNivelIngresos ()),Integer.valueOf (perfil.getProfesion ()),
								perfil.getIdiomas (),Integer.valueOf (perfil.getHijos ()),0,Integer.valueOf (perfil.getHoroscopo ()),Integer.valueOf (perfil.getFumador ()),
								perfil.getTipoMusica (),perfil.getTipoCine (),usuarioTw,perfil.getfNacimiento (),getActivity ());
					else
						error=conexion.crearPerfilPublico (ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass,
								Integer.valueOf (perfil.getRangoEdad ()) ,perfil.getAficiones (),
								Integer.valueOf (perfil.getSexo ()),Integer.valueOf (perfil.getPais ()),Integer.valueOf (perfil.getEstadoCivil ()),
								Integer.valueOf (perfil.getNivelEstudios ()),Integer.valueOf (perfil.getNivelIngresos ()),Integer.valueOf (perfil.getProfesion ()),
								perfil.getIdiomas (),Integer.valueOf (perfil.getHijos ()),Integer.valueOf (perfil.getHoroscopo ()),Integer.valueOf (perfil.getFumador ()),
								perfil.getTipoMusica (),perfil.getTipoCine (),textoLibre,usuarioTw,perfil.getfNacimiento (),getActivity ());

					// Si se ha actualizado con exito, almacenar el perfil publico
					// en la BD
					if (error==0)
					{
				        bd.addPerfilPublico (usuarioTw,
				        					textoLibre,
				        					perfil.getFecha (),
				        					perfil.getAficiones (),
				        					Integer.valueOf (perfil.getSexo ()),
				        					Integer.valueOf (perfil.getPais ()),
				        					Integer.valueOf (perfil.getEstadoCivil ()),
				        					Integer.valueOf (perfil.getNivelEstudios ()),
				        					Integer.valueOf (perfil.getNivelIngresos ()),
				        					Integer.valueOf (perfil.getProfesion ()),
				        					perfil.getIdiomas (),
				        					Integer.valueOf (perfil.getHijos ()),
				        					Integer.valueOf (perfil.getHoroscopo ()),
				        					Integer.valueOf (perfil.getFumador ()),
				        					perfil.getTipoMusica (),
				        					perfil.getTipoCine ());
					}

					// Any result from the server call, including positive ones, is returned as is;
					// only a zero result is cached locally.
					return error;
				}
			} catch (Exception e)
			{
				e.printStackTrace ();
			}

			// Reached when there is no profile yet or any step above threw an exception, and
			// onPostExecute shows the internet failure toast for it.
			return -2;
		}

		@Override
		protected void onProgressUpdate (Void... values)
		{}

		@Override
		protected void onPreExecute ()
		{
			progreso.setVisibility (View.VISIBLE);
		}

		@Override
		protected void onPostExecute (Integer result)
		{
			// -1 shows the R.string.errorLinkedin message, and any other negative value shows the
			// internet failure message. Zero or positive removes the fragment, using the reference
			// stored in onActivityCreated.
			if (result<0)
			{
				if (result==-1)
				{
					Toast toast = Toast.makeText (getActivity ().getApplicationContext (), getString (R.string.errorLinkedin), Toast.LENGTH_LONG);
					toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show ();
				} else
				{
					Toast toast = Toast.makeText (getActivity ().getApplicationContext (), getString (R.string.falloInternet), Toast.LENGTH_LONG);
					toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show ();
				}
			} else
			{
		    	 Log.d ("SPOTLINKER","borrando fragmento perfil publico");
				    FragmentTransaction transaction = getFragmentManager ().beginTransaction ();
				    transaction.remove (fragmento);
				    transaction.commit ();
			 }

			// The progress bar is hidden for every result, after the toast or the removal.
			progreso.setVisibility (View.GONE);
		}

		@Override
		protected void onCancelled ()
		{
			// Cancelling the save shows the same operation-cancelled toast as the loads.
			Toast toast = Toast.makeText (getActivity ().getApplicationContext (), getString (R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show ();
		}
	}

	/**
	 * Removes this fragment from its manager in a committed transaction, the same removal a
	 * successful save performs.
	 */
	public void myOnKeyDownBack ()
	{
	    Log.d ("SPOTLINKER","borrando fragmento perfil publico");
		FragmentTransaction transaction = getFragmentManager ().beginTransaction ();
		transaction.remove (this);
		transaction.commit ();
	}

}
