/*
 * Shows and edits the signed-in user's public profile as a 16-row list, where each row position
 * stands for one profile field. On start, one background task reads the profile from the local
 * database and another asks the server for it, and both fill the shared perfil object and the
 * datosPerfil display strings under a lock on the activity. Tapping a row opens a dialog that
 * changes perfil and the matching display string, then refreshes the list. The save button sends
 * the whole profile to the server, creating or modifying it depending on whether one was found. On
 * success it stores the profile locally and closes the screen.
 */
package activities.perfiles;

import adapters.AdapterListaPerfilPublico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.Perfil;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Calendar;

import selriVik.Conversiones;

import aldeZo.Usuarios;

import util.Funciones;
import util.TypefaceSpan;

public class PerfilPublicoActivity extends SherlockActivity
{
	private ListView listView;
	/**
	 * Display text for each list row, indexed by row position, so index 4 holds the sex label and
	 * index 13 the smoker label; the adapter reads it whenever actualizarLista runs.
	 */
	private String[] datosPerfil;
	private Menu menu;
	/**
	 * Profile being edited. Null until a load task sets it, and row taps are ignored while it is
	 * null.
	 */
	private Perfil perfil;
	private Bbdd bd;
	/**
	 * True once a profile has come from the database or the server. It picks
	 * modificarPerfilPublico over crearPerfilPublico when saving, and the regular over the bad
	 * connection icon when the server load fails.
	 */
	private boolean tienePerfil = false;
	private ProgressBar progreso;
	/**
	 * Always this activity; used as dialog and server context, and as the lock shared by the two
	 * load tasks.
	 */
	private Activity actividad;
	/**
	 * Held so row clicks can check whether the server load has finished.
	 */
	private cargaPerfil cargaServidor;

	public static final int MENSAJES = 1;
	public static final int PERFILACTIVO = 3;
	public static final int PERFIL = 4;

	/**
	 * Receives the date chosen in the birth-date picker; the month arrives zero-based, as
	 * DatePicker gives it.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day)
                {
	                updateDate(day, month, year);
                }
            };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_perfilpublico);

		// Tablets follow the sensor, phones are locked to portrait.
		boolean esTablet = getResources().getBoolean(R.bool.esTablet);
		if(esTablet)
		{
			android.util.Log.d("SPOTLINKER", "orientacion: estoy en un tablet");
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		}
		else
		{
			android.util.Log.d("SPOTLINKER", "orientacion: estoy en un movil");
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		// Any failure during setup is printed and reported to Crashlytics instead of crashing,
		// which can leave the screen partly set up.
		try
		{
			actividad = this;

			Funciones f = Funciones.getFunciones(this);
			f.setFonts(this, findViewById(R.id.layoutPerfilPublicoFragment));

			bd = new Bbdd(this);
			bd.abrir();

			ActionBar actionBar = getSupportActionBar();

			// The span covers the whole title, from 0 to its length, so all of it uses the custom
			// typeface.
			SpannableString titulo = new SpannableString(getString(R.string.perfilPublico));
			titulo.setSpan(new TypefaceSpan(actividad), 0, titulo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(titulo);
			actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_TITLE | actionBar.DISPLAY_HOME_AS_UP);

			progreso = (ProgressBar) findViewById(R.id.progressbar);

			listView = (ListView) findViewById(R.id.listaPerfil);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int posicion, long id)
				{
					// Clicks do nothing until the server load has ended and perfil is set, so an
					// edit is never made on a profile that load is about to replace.
					if(perfil != null && cargaServidor.getStatus() == AsyncTask.Status.FINISHED)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
						LayoutInflater inflater = getLayoutInflater();
						// Dialog titles are taken from this array by row position, so its order
						// must match the row layout used below.
						String[] titulo = getResources().getStringArray(R.array.camposPerfilPublico);

						// posicion del textoLibre
						if(posicion == 1)
						{
							View v = inflater.inflate(R.layout.dialogtextolibre, null);
							final EditText texto = (EditText) v.findViewById(R.id.texto);

							if(perfil.getTextoLibrePublico() != null)
								texto.setText(perfil.getTextoLibrePublico());

							builder.setView(v);

							builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog2, int id)
								{
									perfil.setTextoLibrePublico(texto.getText().toString());
									datosPerfil[1] = texto.getText().toString();

									actualizarLista();
								}
							});
						}

						// posicion de la fecha de nacimiento
						else if(posicion == 2)
						{
							// The picker opens on today's date unless the profile already has a
							// birth date.
							Calendar c = Calendar.getInstance();
							int y, mo, d;
							y = c.get(Calendar.YEAR);
							mo = c.get(Calendar.MONTH);
							d = c.get(Calendar.DAY_OF_MONTH);

							java.util.Date fechaPrevia = perfil.getfNacimiento();
							if(fechaPrevia != null)
							{
								// Date.getYear counts from 1900, so 124 becomes 2024; getMonth is
								// already zero-based like the picker.
								y = fechaPrevia.getYear() + 1900;
								mo = fechaPrevia.getMonth();
								d = fechaPrevia.getDate();
							}

							// The picker shows itself, which is why the title and builder.show
							// step at the end skips row 2.
							new DatePickerDialog(actividad, mDateSetListener, y, mo, d).show();
						}

						// etiquetas sin seleccion multiple
						else if(posicion == 0 || posicion == 4 || posicion == 5 || posicion == 6 || posicion == 7 || posicion == 8 ||
								posicion == 9 || posicion == 12)
						{
							int elementos = 0;

							// CARGAMOS LA LISTA DEL TWITTER
							// se carga del twitter
							if(posicion == 0)
							{
								ArrayList<CuentaSocial> cuentasbd = bd.getCuentasActivas(CuentaSocial.TWITTER);

								View v = inflater.inflate(R.layout.dialogusuariotw, null);

								String[] cuentas;

								// With accounts, one extra last entry, the "not defined" text,
								// clears the user; with none, the list is empty and the
								// empty-state layout in the dialog is made visible.
								if(cuentasbd.size() > 0)
								{
									cuentas = new String[cuentasbd.size() + 1];
									cuentas[cuentasbd.size()] = getString(R.string.noDefinido);
								}
								else
								{
									cuentas = new String[0];

									RelativeLayout l = (RelativeLayout) v.findViewById(R.id.layoutEmpty);
									l.setVisibility(View.VISIBLE);
								}

								for(int i = 0; i < cuentasbd.size(); i++)
								{
									cuentas[i] = cuentasbd.get(i).getUsuario();
								}

								builder.setView(v);

								final String[] ss = cuentas;
								builder.setSingleChoiceItems(cuentas, -1, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										android.util.Log.d("SPOTLINKER", "seleccionado twitter" + which);

										// The index equal to the account count is that extra last
										// entry, so choosing it stores an empty user; for example,
										// with two accounts, which 2 clears it.
										if (which == cuentasbd.size())
										{
											perfil.setUsuarioTw("");
											datosPerfil[0] = "";
										}
										else
										{
											perfil.setUsuarioTw(ss[which]);
											datosPerfil[0] = ss[which];
										}

										actualizarLista();

										// al seleccionar un item se cierra la ventana
										dialog.cancel();
									}
								});
							}
							else if(posicion == 4)
								elementos = R.array.sexoLista;
							else if(posicion == 5)
								elementos = R.array.paisLista;
							else if(posicion == 6)
								elementos = R.array.estadoCivilLista;
							else if(posicion == 7)
								elementos = R.array.nivelEstudiosLista;
							else if(posicion == 8)
								elementos = R.array.nivelIngresosLista;
							else if(posicion == 9)
								elementos = R.array.profesionLista;
							else if(posicion == 12)
								elementos = R.array.horoscopoLista;

							// The Twitter row already set its own items, so only the other
							// single-choice rows get a list here.
							if(posicion != 0)
							{final int lista = elementos;
							final int pos = posicion;

							// Nothing is preselected (-1). The chosen index is stored in perfil as
							// text, and the row shows the label at that index from the matching
							// "Lista2" array. For example, picking the third sex entry stores "2"
							// and shows sexoLista2[2].
							builder.setSingleChoiceItems(elementos, -1, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									android.util.Log.d("SPOTLINKER", "seleccionado" + which);
									if(lista != 0)
										switch(pos)
										{
											case 2:
												perfil.setRangoEdad(String.valueOf(which));
												datosPerfil[2] = getResources().getStringArray(R.array.rangoEdadLista2)[which];
												break;
											case 4:
												perfil.setSexo(String.valueOf(which));
												datosPerfil[4] = getResources().getStringArray(R.array.sexoLista2)[which];
												break;
											case 5:
												perfil.setPais(String.valueOf(which));
												datosPerfil[5] = getResources().getStringArray(R.array.paisLista2)[which];
												break;
											case 6:
												perfil.setEstadoCivil(String.valueOf(which));
												datosPerfil[6] = getResources().getStringArray(R.array.estadoCivilLista2)[which];
												break;
											case 7:
												perfil.setNivelEstudios(String.valueOf(which));
												datosPerfil[7] = getResources().getStringArray(R.array.nivelEstudiosLista2)[which];
												break;
											case 8:
												perfil.setNivelIngresos(String.valueOf(which));
												datosPerfil[8] = getResources().getStringArray(R.array.nivelIngresosLista2)[which];
												break;
											case 9:
												perfil.setProfesion(String.valueOf(which));
												datosPerfil[9] = getResources().getStringArray(R.array.profesionLista2)[which];
												break;
											case 12:
												perfil.setHoroscopo(String.valueOf(which));
												datosPerfil[12] = getResources().getStringArray(R.array.horoscopoLista2)[which];
												break;
											default:;
										}

									actualizarLista();

									// al seleccionar un item se cierra la ventana
									dialog.cancel();
								}
							});
							}
						}


						// seleccion multiple
						else if(posicion == 3 || posicion == 10 || posicion == 14 || posicion == 15)
						{
							// Multi-choice rows: aficiones, idiomas, music and cinema, each stored
							// as a comma list of 1-based indexes.
							int elementos = 0;
							// activos gives the boxes checked when the dialog opens, and
							// seleccionados holds the same choices as zero-based indexes, which
							// the listener then edits.
							boolean[] activos = {};
							ArrayList<Integer> seleccionados = new ArrayList<Integer>();

							if(posicion == 3)
							{
								elementos = R.array.aficionesLista2;
								activos = parseaSeleccionados(perfil.getAficiones(), getResources().getStringArray(R.array.aficionesLista2).length);
								seleccionados = parseaSeleccionados(perfil.getAficiones());
							}
							else if(posicion == 10)
							{
								elementos = R.array.idiomasLista2;
								activos = parseaSeleccionados(perfil.getIdiomas(), getResources().getStringArray(R.array.idiomasLista2).length);
								seleccionados = parseaSeleccionados(perfil.getIdiomas());
							}
							else if(posicion == 14)
							{
								elementos = R.array.musicaLista2;
								activos = parseaSeleccionados(perfil.getTipoMusica(), getResources().getStringArray(R.array.musicaLista2).length);
								seleccionados = parseaSeleccionados(perfil.getTipoMusica());
							}
							else if(posicion == 15)
							{
								elementos = R.array.cineLista2;
								activos = parseaSeleccionados(perfil.getTipoCine(), getResources().getStringArray(R.array.cineLista2).length);
								seleccionados = parseaSeleccionados(perfil.getTipoCine());
							}

							// This list lives only for this dialog, so a dialog closed without
							// Aceptar leaves perfil untouched.
							final ArrayList<Integer> selected = seleccionados;
							final int pos = posicion;

							builder.setMultiChoiceItems(elementos, activos, new DialogInterface.OnMultiChoiceClickListener()
							{
								public void onClick(DialogInterface dialog, int which, boolean isChecked)
								{
									// Indexes are kept in tap order, so the saved text follows
									// that order and not the list order.
									if(isChecked)
									{
										selected.add(which);
									}
									else if(selected.contains(which))
									{
										// Else, if the item is already in the array, remove it
										selected.remove(Integer.valueOf(which));
									}
								}
							});

							// Only Aceptar turns the collected indexes into the stored string and
							// the row text.
							builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									guardaCambios(selected, pos);
								}
							});
						}

						// posicion de los hijos
						else if(posicion == 11)
						{
							// Children: a numeric text field, prefilled with "0" when the profile
							// has no value.
							View v = inflater.inflate(R.layout.dialogtextolibre, null);
							final EditText texto = (EditText) v.findViewById(R.id.texto);

							if(perfil.getHijos() != null)
								texto.setText(perfil.getHijos());
							else
								texto.setText("0");

							texto.setInputType(InputType.TYPE_CLASS_NUMBER);

							builder.setView(v);

							builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog2, int id)
								{
									String valor = texto.getText().toString();
									// An emptied field is saved as "0", so the later
									// Integer.valueOf calls on hijos get a number.
									if(valor.equals(""))
										valor = "0";

									perfil.setHijos(valor);
									datosPerfil[11] = valor;

									actualizarLista();
								}
							});
						}

						// posicion del fumador
						else if(posicion == 13)
						{
							// Smoker row: "2" means smoker and "1" means not; any stored value
							// below 2 shows the switch as off.
							View v = inflater.inflate(R.layout.dialogfumador, null);
							final Switch fumador = (Switch) v.findViewById(R.id.fumador);

							if(Integer.valueOf(perfil.getFumador()) < 2)
								fumador.setChecked(false);
							else
								fumador.setChecked(true);

							// perfil and row 13 change as soon as the switch moves, even if the
							// dialog is then dismissed; Aceptar only refreshes the list.
							fumador.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
								{
									// si está activado se le pone el valor 2
									if(isChecked)
									{
										perfil.setFumador("2");
										datosPerfil[13] = getString(R.string.Si);
									}
									// si no está activado se le pone el valor 1
									else
									{
										perfil.setFumador("1");
										datosPerfil[13] = getString(R.string.No);
									}
								}
							});

							builder.setView(v);

							builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog2, int id)
								{
									actualizarLista();
								}
							});
						}

						// Every row except the date row is shown through this builder, titled by
						// its position.
						if(posicion != 2)
						{
							// Set the dialog title
							builder.setTitle(titulo[posicion]);

							// Create the AlertDialog
							builder.show();
						}
					}
				}
			});

			Button btnGuardar = (Button) findViewById(R.id.btnGuardar);
			btnGuardar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					guardarPerfil tarea = new guardarPerfil();
					// Runs on the thread pool so the save can overlap the load tasks instead of
					// waiting behind them.
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			// se carga el perfil de la bd y del servidor
			datosPerfil = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
			// The database load and the server load run concurrently on the thread pool. The
			// database's profile is used only until the server's arrives, whichever ends first; the
			// list can be edited only once the server load has ended, and a server load that gives
			// nothing leaves the database's profile.
			cargaPerfilBd tarea = new cargaPerfilBd();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			cargaServidor = new cargaPerfil();
			cargaServidor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Turns a stored list such as "2,5" into check flags for a list of longitud items, here r[1]
	 * and r[4] true. An empty string or "0" means nothing is checked. An index above longitud, or
	 * text that is not a number, throws.
	 */
	public boolean[] parseaSeleccionados(String cadena, int longitud)
	{
		boolean[] r = new boolean[longitud];

		String[] aux = cadena.split(",");

		// The split comes first, but its parts are used only when the string holds real choices.
		if(!cadena.equals("") && !cadena.equals("0"))
		{
			for(int i = 0; i < aux.length; i++)
			{
				// Stored indexes are 1-based, dialog positions 0-based.
				r[Integer.valueOf(aux[i]) - 1] = true;
			}
		}

		return r;
	}

	/**
	 * Same parsing as above, but it returns the zero-based indexes, such as [1, 4] for "2,5", for
	 * the listener to edit.
	 */
	public ArrayList<Integer> parseaSeleccionados(String cadena)
	{
		ArrayList<Integer> r = new ArrayList<Integer>();

		String[] aux = cadena.split(",");

		if(!cadena.equals("") && !cadena.equals("0"))
		{
			for(int i = 0; i < aux.length; i++)
			{
				r.add(Integer.valueOf(aux[i]) - 1);
			}
		}

		return r;
	}

	/**
	 * Builds the stored string and the display text for a multi-choice row from zero-based
	 * indexes. For example, [1, 4] on row 3 gives "2,5" and the two matching aficionesLista2
	 * labels joined by a comma.
	 */
	public void guardaCambios(ArrayList<Integer> seleccionados, int campo)
	{
		try
		{
			String cambios = "";
			String valores = "";
			String[] arrayValores = null;

			// No choice is stored as "0", which parseaSeleccionados reads back as empty, and the
			// row text stays "".
			if(seleccionados.size() == 0)
			{
				cambios = "0";
			}
			else
			{
				if(campo == 3)
					arrayValores = getResources().getStringArray(R.array.aficionesLista2);
				else if(campo == 10)
					arrayValores = getResources().getStringArray(R.array.idiomasLista2);
				else if(campo == 14)
					arrayValores = getResources().getStringArray(R.array.musicaLista2);
				else if(campo == 15)
					arrayValores = getResources().getStringArray(R.array.cineLista2);

				// Each index is shifted back to 1-based for storage, and the comma goes between
				// items only, never after the last one.
				for(int i = 0; i < seleccionados.size(); i++)
				{
					cambios += String.valueOf(seleccionados.get(i)+ 1);
					valores += arrayValores[seleccionados.get(i)];

					if(i < seleccionados.size() - 1)
					{
						cambios += ",";
						valores += ",";
					}
				}
			}

			if(campo == 3)
				perfil.setAficiones(cambios);
			else if(campo == 10)
				perfil.setIdiomas(cambios);
			else if(campo == 14)
				perfil.setTipoMusica(cambios);
			else if(campo == 15)
				perfil.setTipoCine(cambios);

			// Rows other than 3, 10, 14 and 15 leave arrayValores null, so only those four callers
			// reach a non-empty loop.
			datosPerfil[campo] = valores;

			actualizarLista();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	// actualiza un campo de fecha: fecNacimiento
	private void updateDate(int day, int month, int year)
	{
		try
		{
			// The deprecated Date constructor takes years since 1900 and a zero-based month,
			// matching the picker; for example, 15 March 2000 arrives as (15, 2, 2000) and becomes
			// Date(100, 2, 15).
			java.util.Date d = new java.util.Date(year - 1900, month, day);
			String fecha = Conversiones.convertirFechaAString(d);

			// A birth date whose age fails menor18 only shows a toast and changes nothing.
			if(menor18(day, month, year))
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.demasiadoJoven), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{
				perfil.setfNacimiento(d);
				datosPerfil[2] = fecha;
				// An accepted date also sets the age range to "1", and that value is what
				// guardarPerfil sends as rangoEdad.
				perfil.setRangoEdad("1");
				actualizarLista();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Works out whole years of age from the current date and returns true when that age is below
	 * 13.
	 */
	private boolean menor18(int day, int month, int year)
	{
		Calendar c = Calendar.getInstance();
		int actualAño = c.get(Calendar.YEAR);

		int diff = actualAño - year;
		// One year comes off when this year's birthday has not come yet. For example, birth year
		// Y-13 in a later month than now gives 12, so the method returns true.
		if(c.get(Calendar.MONTH) < month || (c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) < day))
			diff--;
		if(diff < 13)
			return true;
		else
			return false;
	}

	private void actualizarLista()
	{
		try
		{
			// The first call creates the adapter on datosPerfil; later calls refill it, since the
			// load tasks may have replaced the array with a new one.
			if(listView.getAdapter() == null)
			{
				AdapterListaPerfilPublico eventLogAdapter = new AdapterListaPerfilPublico(datosPerfil, actividad, true);
				listView.setAdapter(eventLogAdapter);
				listView.invalidate();
			}
			else
			{
				((AdapterListaPerfilPublico) listView.getAdapter()).refill(datosPerfil);
				listView.invalidate();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_conexion, menu);
		// Kept so setEstadoConexion can find the connection item later.
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// The action bar's up button simply closes this screen.
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		// The database is closed while paused and reopened in onResume, so background tasks that
		// run across a pause use a closed connection.
		bd.cerrar();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Points the database helper back at this activity before reopening it.
		bd.activity = this;
		bd.abrir();
		super.onResume();
	}

	/**
	 * Sets the connection icon to green, orange or red. Before onCreateOptionsMenu has run, menu
	 * is null; the exception is caught and the icon is left as it is.
	 */
	public void setEstadoConexion(int estadoConexion)
	{
		try
		{
			MenuItem item = menu.findItem(R.id.itemConexion);

			if(item != null)
			{
				// A value matching none of the three states leaves the icon unchanged.
				if(estadoConexion == Enumerados.TipoEstadoConexion.BUENA.valor)
					item.setIcon(R.drawable.ic_action_conexion);
				else if(estadoConexion == Enumerados.TipoEstadoConexion.REGULAR.valor)
					item.setIcon(R.drawable.ic_action_conexion_naranja);
				else if(estadoConexion == Enumerados.TipoEstadoConexion.MALA.valor)
					item.setIcon(R.drawable.ic_action_conexion_rojo);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the profile saved on the phone and shows it.
	 */
	private class cargaPerfilBd extends AsyncTask<Void, Void, Integer>
	{
		public cargaPerfilBd()
		{

		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// Same lock as the server task, so the two never write perfil and datosPerfil
				// halfway over each other.
				synchronized(actividad)
				{
					// A profile that the server load has already set is newer than the phone's copy.
					if(perfil == null)
						perfil = bd.getPerfilPublico();

					if(perfil != null)
					{
						// The display strings are rebuilt from the loaded profile, replacing the
						// blank array set in onCreate.
						datosPerfil = perfil.getPerfilCampos(actividad);
						tienePerfil = true;
					}
				}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			return 0;
		}

		protected void onProgressUpdate(Void... progress)
		{
		}

		protected void onPreExecute()
		{
		}

		/**
		 * Refreshes on the UI thread even when nothing was found, which shows the 16 blank rows.
		 */
		protected void onPostExecute(Integer result)
		{
			actualizarLista();
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Fetches the user's own public profile from the server, shows it, sets the connection icon,
	 * and stores it in the local database.
	 */
	private class cargaPerfil extends AsyncTask<Void, Void, Integer>
	{
		public cargaPerfil()
		{

		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				Usuarios conexion = Usuarios.getUsuarios();

				// Uses the signed-in user's id and password kept in ApplicationState.
				Perfil perfilServidor = conexion.consultarPerfilPublicoPropio(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, 1, actividad);

				// A null reply leaves whatever the database task loaded in place.
				if(perfilServidor != null)
				{
					// The server's profile always replaces the local one, whichever task finishes
					// first.
					synchronized(actividad)
					{
						perfil = perfilServidor;
						datosPerfil = perfil.getPerfilCampos(actividad);
					}
					tienePerfil = true;

					// The icon changes on the UI thread; the database write that follows stays on
					// this worker thread. A numeric field holding text that is not a number makes
					// Integer.valueOf throw there, and the catch skips the local save.
					actividad.runOnUiThread(new Runnable()
					{
						public void run()
						{
							setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
						}
					});

					// se guarda en la bd
					bd.addPerfilPublico(perfil.getUsuarioTw(), perfil.getTextoLibrePublico(), perfil.getFecha(),
							perfil.getAficiones(), Integer.valueOf(perfil.getSexo()), Integer.valueOf(perfil.getPais()), Integer.valueOf(perfil.getEstadoCivil()),
							Integer.valueOf(perfil.getNivelEstudios()), Integer.valueOf(perfil.getNivelIngresos()), Integer.valueOf(perfil.getProfesion()),
							perfil.getIdiomas(), Integer.valueOf(perfil.getHijos()), Integer.valueOf(perfil.getHoroscopo()),
							Integer.valueOf(perfil.getFumador()), perfil.getTipoMusica(), perfil.getTipoCine());
				}
				else
				{
					// No reply gives the orange icon if a local profile exists, and the red one if
					// there is no profile at all.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(tienePerfil == true)
								setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
							else
								setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
						}
					});
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		protected void onProgressUpdate(Void... progress)
		{
		}

		protected void onPreExecute()
		{
			// The progress bar covers only the server load, not the database load.
			progreso.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(Integer result)
		{
			try
			{
				// Row clicks are allowed from this point, because the task status is now FINISHED.
				actualizarLista();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sends the edited profile to the server and, if the server accepts it, saves it locally too.
	 */
	private class guardarPerfil extends AsyncTask<Void, Void, Integer>
	{
		public guardarPerfil()
		{

		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// With no profile, nothing is sent and the task returns -2.
				if(perfil != null)
				{
					String usuarioTw = perfil.getUsuarioTw();
					String textoLibre = perfil.getTextoLibrePublico();

					// Empty Twitter user and free text are sent as "S/D" instead of empty strings,
					// and stored locally that way after a successful save.
					if(usuarioTw.equals(""))
						usuarioTw = "S/D";
					if(textoLibre.equals(""))
						textoLibre = "S/D";

					int error = 0;
					Usuarios conexion = Usuarios.getUsuarios();

					// tienePerfil selects the call: modify an existing profile or create a new
					// one. The modify call also takes an extra fixed 0 argument.
					if(tienePerfil)
						error = conexion.modificarPerfilPublico(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, textoLibre, Integer.valueOf(perfil.getRangoEdad()),
								perfil.getAficiones(), Integer.valueOf(perfil.getSexo()), Integer.valueOf(perfil.getPais()), Integer.valueOf(perfil.getEstadoCivil()),
								Integer.valueOf(perfil.getNivelEstudios()), Integer.valueOf(perfil.getNivelIngresos()), Integer.valueOf(perfil.getProfesion()),
								perfil.getIdiomas(), Integer.valueOf(perfil.getHijos()), 0, Integer.valueOf(perfil.getHoroscopo()),
								Integer.valueOf(perfil.getFumador()), perfil.getTipoMusica(), perfil.getTipoCine(), usuarioTw, perfil.getfNacimiento(), actividad);
					else
						error = conexion.crearPerfilPublico(ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, Integer.valueOf(perfil.getRangoEdad()),
								perfil.getAficiones(), Integer.valueOf(perfil.getSexo()), Integer.valueOf(perfil.getPais()), Integer.valueOf(perfil.getEstadoCivil()),
								Integer.valueOf(perfil.getNivelEstudios()), Integer.valueOf(perfil.getNivelIngresos()), Integer.valueOf(perfil.getProfesion()),
								perfil.getIdiomas(), Integer.valueOf(perfil.getHijos()), Integer.valueOf(perfil.getHoroscopo()),
								Integer.valueOf(perfil.getFumador()), perfil.getTipoMusica(), perfil.getTipoCine(), textoLibre, usuarioTw, perfil.getfNacimiento(), actividad);

					// The local copy is written only when the server returns 0.
					if(error == 0)
						bd.addPerfilPublico(usuarioTw, textoLibre, perfil.getFecha(),
								perfil.getAficiones(), Integer.valueOf(perfil.getSexo()), Integer.valueOf(perfil.getPais()), Integer.valueOf(perfil.getEstadoCivil()),
								Integer.valueOf(perfil.getNivelEstudios()), Integer.valueOf(perfil.getNivelIngresos()), Integer.valueOf(perfil.getProfesion()),
								perfil.getIdiomas(), Integer.valueOf(perfil.getHijos()), Integer.valueOf(perfil.getHoroscopo()),
								Integer.valueOf(perfil.getFumador()), perfil.getTipoMusica(), perfil.getTipoCine());

					// The server's code is passed on as is, so onPostExecute decides what to show.
					return error;
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// -2 covers both a missing profile and any exception, including a field that cannot be
			// parsed as a number.
			return -2;
		}

		protected void onProgressUpdate(Void... progress)
		{
		}

		protected void onPreExecute()
		{
			progreso.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(Integer result)
		{
			try
			{
				// -1 shows one error message and any other negative code shows the no-connection
				// message; zero or any positive code closes the screen.
				if(result < 0)
				{
					if(result == -1)
					{
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorLinkedin), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.falloInternet), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				else
				{
					finish();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled()
		{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Reports this screen's start and stop to Google Analytics through EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}
