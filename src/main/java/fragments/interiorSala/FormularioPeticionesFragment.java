/*
 * Shows a request form for one room: the user picks a department, fills in name, surname, request
 * text and, depending on the room's form type, a phone and a room number, then sends it to the
 * server. When the activity is ready, departments are read from the local database on a background
 * task and shown, then refreshed from the server, which also rewrites the cache. For forms other
 * than events, a second task fetches the user's check-in for the room. It then either locks the
 * room field with the stored room and name or opens it for input, deleting an expired record.
 * Sending runs on its own task that checks the fields, appends the phone to the request text and
 * re-enables the send button when done. The tasks share listaDepartamentos, nombresDepartamentos
 * and datos, which the send step reads.
 */
package fragments.interiorSala;

import activities.menuLateral.BaseAppActivity;

import adapters.AdapterDepartamentos;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosCheckin;
import elbeTia.Departamento;
import elbeTia.Enumerados;
import elbeTia.Usuario;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.welritro.editetxtvalidators.AlphaNumericValidator;
import com.welritro.wiget.ExtEditText;

import java.util.ArrayList;
import java.util.Date;

import selriVik.SrvPdaDatosSala;

import aldeZo.Salas;
import aldeZo.Staff;

import util.Funciones;

/**
 * The no-argument constructor serves the platform's re-creation of the fragment; in that case
 * onCreate rebuilds sala and config from the saved Bundle, since onActivityCreated and every task
 * read config.
 */
public class FormularioPeticionesFragment extends SherlockFragment {

    // ============================= ATRIBUTOS =======================================

    private EditText nombre,apellidos,peticion;
    private TextView para;
    private ExtEditText telefono;
    private ExtEditText habitacion;
    private Spinner departamentos;
    /**
     * Only its room id is used here, by the server request for departments; after re-creation it
     * holds just the saved id.
     */
    private SrvPdaDatosSala sala;
    private CheckBox checkHuesped;

    // configuracion de la sala
    private ConfiguracionDeSala config = null;
    /**
     * Check-in for this room, filled by cargaHabitacion; it stays null for event forms and until
     * that task ends, and the send step treats null as no room on record.
     */
    private DatosCheckin datos=null;

    private ProgressBar progreso;
    private Button btnEnviarPeticion;
    /**
     * Filled first from the cache, then replaced by a non-empty server list; nombresDepartamentos
     * is built from it in the same order, so spinner position i matches entry i here.
     */
    private ArrayList<Departamento> listaDepartamentos;
    private String[] nombresDepartamentos;
    private AdapterDepartamentos adapter;

    // acceso a la bbdd
    private Bbdd bd;


    // ============================= CICLO DE LA ACTIVIDAD =======================================

    public FormularioPeticionesFragment(){}

    public FormularioPeticionesFragment(SrvPdaDatosSala sala,ConfiguracionDeSala config){
        this.sala=sala;
        this.config=config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_formulario_asistencia, container, false);
    }



    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        try{
            // With resize mode the window shrinks above the soft keyboard instead of being covered
            // by it, so the lower fields and the send button stay reachable.
            getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Funciones f = Funciones.getFunciones(getActivity());
            f.setFonts(getActivity(), getView().findViewById(R.id.layoutFormularioAsistencia));

            // The hosting activity must be a BaseAppActivity; its database object is shared by all
            // the tasks below.
            bd = ((BaseAppActivity)getActivity()).bd;

            // inicializacion del progressbar de carga y de la pantalla
            progreso = (ProgressBar) getView().findViewById(R.id.progressbar);

            // inicializa el desplegable de departamentos
            departamentos = (Spinner) getView().findViewById(R.id.desplegable);
            para= (TextView) getView().findViewById(R.id.para);
            habitacion=(ExtEditText)getView().findViewById(R.id.hab);
            telefono=(ExtEditText)getView().findViewById(R.id.telefono);
            checkHuesped=(CheckBox)getView().findViewById(R.id.esHuesped);


            nombre = (EditText) getView().findViewById(R.id.tnombre);
            apellidos = (EditText) getView().findViewById(R.id.tapellidos);
            peticion = (EditText) getView().findViewById(R.id.tAnadirPeticion);

            TextView titulo=(TextView)getView().findViewById(R.id.titulo);
            Typeface tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
            titulo.setTypeface(tf);

            // carga los departamentos desde la cache y despues desde el servidor
            cargaDepartamentosCache tarea=new cargaDepartamentosCache();
            // On the thread pool this does not wait behind other AsyncTasks; its onPostExecute
            // starts the server load, so the cached list is shown first.
            tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            // Establecer acciones a los botones
            btnEnviarPeticion = (Button) getView().findViewById(R.id.bEnviarFormulario);

            btnEnviarPeticion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Disabling before the task starts keeps a second tap from sending the
                        // same request twice; enviarFormulario.onPostExecute turns it back on
                        // whatever the result.
                        btnEnviarPeticion.setClickable(false);
                        btnEnviarPeticion.setEnabled(false);
                        // Field texts and visibilities are read here on the UI thread and handed
                        // to the task, because doInBackground must not touch views.
                        enviarFormulario tarea = new enviarFormulario(departamentos.getVisibility(), departamentos.getSelectedItemPosition(),nombre.getText().toString(),apellidos.getText().toString(),peticion.getText().toString(),telefono.getVisibility(),telefono.getText().toString(),habitacion.getText().toString(),checkHuesped.isChecked());
                        tarea.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            checkHuesped.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A ticked guest box means no room number is needed: the room validator is
                    // removed, the field cleared and its error hidden. Unticking adds the
                    // validator back and moves focus to the room field.
                    if(isChecked){
                        habitacion.delValidator(new AlphaNumericValidator(getString(R.string.campoVacio)));
                        habitacion.setText("");
                        nombre.requestFocus();
                        habitacion.setError(null);

                    }else{
                        habitacion.addValidator(new AlphaNumericValidator(getString(R.string.campoVacio)));
                        habitacion.requestFocus();
                    }
                    habitacion.setEnabled(!isChecked);
                }
            });




            // Event forms ask for no room: only the phone is shown and the name comes from the
            // stored user record with id 0. Other form types show room, phone and guest box and
            // then load the check-in in the background.
            if(config.tipoFormularioStaff== Enumerados.TipoFormularioStaff.EVENTO){
                habitacion.setVisibility(View.GONE);
                telefono.setVisibility(View.VISIBLE);
                checkHuesped.setVisibility(View.GONE);

                //obtenemos sus datos
                Usuario usu=bd.getDatosUsuario(0);
                if(usu!=null){
                    nombre.setText(usu.nombre);
                    apellidos.setText(usu.apellidos);
                }
            }else{
                habitacion.setVisibility(View.VISIBLE);
                telefono.setVisibility(View.VISIBLE);
                checkHuesped.setVisibility(View.VISIBLE);

                cargaHabitacion tarea1=new cargaHabitacion();
                tarea1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    // ============================= METODOS PROPIOS =======================================

    /**
     * Actualiza la lista de departamentos que se cargaran en el spinner.
     */
    private void actualizarLista(){
        // si solo hay un departamento no muestra el spinner
        try {
            // With one department or none the spinner and its label are hidden, and the send step
            // then uses index 0.
            if (listaDepartamentos.size() > 1) {
                // The first call creates the adapter; later calls, such as after the server
                // refresh, refill the existing one and notify it, so the spinner keeps its
                // adapter.
                if (departamentos.getAdapter() == null) {
                    adapter = new AdapterDepartamentos(getActivity(),R.layout.item_textview, nombresDepartamentos);
                    adapter.setDropDownViewResource(R.layout.item_textview);
                    departamentos.setAdapter(adapter);
                    departamentos.invalidate();
                } else {
                    ((AdapterDepartamentos) departamentos.getAdapter()).refill(nombresDepartamentos);
                    ((AdapterDepartamentos) departamentos.getAdapter()).notifyDataSetChanged();
                }
                departamentos.setVisibility(View.VISIBLE);
                para.setVisibility(View.VISIBLE);
            } else {
                departamentos.setVisibility(View.GONE);
                para.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ============================= METODOS RELACIONADOS CON EL ESTADO =======================================

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Only the form type and room id are saved; onCreate rebuilds sala and config from these
        // two, so no other config field is restored.
        outState.putInt("tipoFormularioStaff",config.tipoFormularioStaff.valor);
        outState.putLong("idsala", config.idSala);
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            sala= new SrvPdaDatosSala();
            // el id de sala se guarda como long
            sala.setIdSala((int) savedInstanceState.getLong("idsala"));
            config= new ConfiguracionDeSala();
            config.idSala=savedInstanceState.getLong("idsala");
            config.tipoFormularioStaff= Enumerados.TipoFormularioStaff.get(savedInstanceState.getInt("tipoFormularioStaff"));
        }
    }


    // ============================= CLASES AUXILIARES  =======================================

    // ========= CARGA LA HABITACION
    private class cargaHabitacion extends AsyncTask<Void, Void, Integer> {
        public cargaHabitacion(){}

        /**
         * Passes bd to Staff's check-in query for the room, then reads the check-in for that room
         * from bd into datos; a failure is only printed and datos keeps its previous value.
         */
        protected Integer doInBackground(Void... params) {
            try {
                Staff staff = Staff.getStaff();
                staff.consultarMisDatosCheckin(config.idSala.intValue(),getActivity(),bd);
                datos=bd.getCheckinUsuario(config.idSala.intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        protected void onProgressUpdate(Void... progress) {}

        protected void onPreExecute() {
            // The progress bar is hidden in onPostExecute even when that step throws.
            progreso.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Integer result) {
            try {
                // caducado starts true so that a missing check-in takes the same open-field path
                // as an expired one; with a record it is true when the leaving date is before now,
                // for example a check-out yesterday.
                boolean caducado=true;
                if(datos!=null)
                    caducado=datos.fechaSalida.before(new Date());

                // The room field is opened and made required when there is no record, the room
                // number is 0, or the stay has ended.
                if(datos==null || datos.numHabitacion==0 || caducado){
                    habitacion.setEnabled(true);
                    habitacion.addValidator(new AlphaNumericValidator(getString(R.string.campoVacio)));

                    //obtenemos sus datos
                    Usuario usu=bd.getDatosUsuario(0);

                    if(usu!=null){
                        nombre.setText(usu.nombre);
                        apellidos.setText(usu.apellidos);
                    }

                    // The stored check-in for the room is deleted whenever caducado is true, but
                    // the expiry toast appears only if a record actually existed.
                    if(caducado){
                        bd.delCheckinUsuario(config.idSala.intValue());
                        if(datos!=null){
                            Toast toast= Toast.makeText(getActivity(), R.string.errorCaducadoCheckin, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }else{
                    // A valid check-in fills and locks room and name and hides the guest box and
                    // phone; a hidden phone is then left out of the request text.
                    habitacion.setEnabled(false);
                    habitacion.setText(String.valueOf(datos.numHabitacion));
                    checkHuesped.setVisibility(View.GONE);
                    nombre.setText(datos.nombre);
                    apellidos.setText(datos.apellidos);
                    telefono.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            progreso.setVisibility(View.GONE);
        }
    }

    // ========= ENVIA EL FORMULARIO DE LA SECCION DE PETICIONES =========

    private class enviarFormulario  extends AsyncTask<Void, Void, Integer> {
        /**
         * Snapshot of the form taken on the UI thread when send is tapped, so later edits do not
         * change this request.
         */
        private String n,ape,pedido_txt;
        private String telefono_txt="", habitacion_txt="";
        private int departamentos_visibility,departamento_selected,telefono_visibility;
        private boolean  esHuesped;

        public enviarFormulario(int dep_visible, int dep_selected,String pNombre,String pApe,String pPedido,int telf_visible,String pTelf,String pHab,boolean pEsHuesped) {
            departamentos_visibility = dep_visible;
            departamento_selected = dep_selected;
            n=pNombre;
            ape=pApe;
            pedido_txt=pPedido;

            telefono_visibility=telf_visible;
            telefono_txt=pTelf;
            habitacion_txt=pHab;
            esHuesped=pEsHuesped;
        }

        /**
         * Returns 0 only when enviarPeticionSala reports success; 1 covers bad room text, missing
         * fields, a failed send and any exception, and onPostExecute clears the request text only
         * on 0.
         */
        protected Integer doInBackground(Void... params) {
            try{
                Salas salas = Salas.getSalas();

                // solo escogemos departamento si vemos nuestra lista
                int i = 0;
                // A hidden spinner means at most one department, so index 0 is used.
                if (departamentos_visibility == View.VISIBLE) i = departamento_selected;

                Log.d("SPOTLINKER","Departamento seleccionado:" + listaDepartamentos.get(i).departamento);

                String pedido=pedido_txt;
                // añadimos el telefono si el campo es visible
                if(telefono_visibility==View.VISIBLE){
                    // en el formulario de hotel se añade siempre; en otro caso solo si se ha rellenado
                    if(config.tipoFormularioStaff== Enumerados.TipoFormularioStaff.HOTEL){
                        // For hotel forms the phone is always appended; for example, request
                        // "towels" with phone 600 becomes "towels " plus the phone label, ": 600".
                        pedido+=" "+getString(R.string.telefono)+": "+telefono_txt;
                    }else{
                        String tel="";
                        if(!telefono_txt.equals(""))
                            tel = " "+getString(R.string.telefono)+": "+telefono_txt;

                        pedido+=tel;
                    }
                }

                // 0 stands for no room entered; it can still be sent when the guest box is ticked
                // or a stored check-in holds a room.
                int numHabitacion=0;
                // Non-numeric room text shows the fill-in error and returns 1, and the button is
                // re-enabled.
                if(!habitacion_txt.equals("")){
                    try {
                        numHabitacion=Integer.valueOf(habitacion_txt);
                    } catch (NumberFormatException nfe) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(getActivity(), R.string.errorRellenarCampos, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        return 1;
                    }
                }

                // si no se rellena todo damos un error
                if(n.equals("") ||
                        ape.equals("") ||
                        pedido_txt.equals("") ||
                        (config.tipoFormularioStaff== Enumerados.TipoFormularioStaff.HOTEL && !esHuesped && ( datos==null ||  (datos!=null  && datos.numHabitacion==0) ) && numHabitacion==0) ||
                        (telefono_txt.equals("") && telefono_visibility==View.VISIBLE && config.tipoFormularioStaff== Enumerados.TipoFormularioStaff.HOTEL)){
                    // mostramos en pantalla la notificacion
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getActivity(), R.string.errorRellenarCampos, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                // sino enviamos la informacion
                else if(salas.enviarPeticionSala(getActivity(),listaDepartamentos.get(i).idDepartamento,n, ape, pedido,numHabitacion)) {
                    return 0;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return 1;
        }

        /**
         * Runs on the UI thread; on success only the request text is cleared, keeping name and
         * surname for the next request.
         */
        protected void onPostExecute(Integer result) {
            try {
                if (result == 0) {
                    peticion.setText("");
                    nombre.requestFocus();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // recuperar el boton enviar

            try {
                // Re-enabled on every result, errors included, so the user can correct the form
                // and send again.
                btnEnviarPeticion.setClickable(true);
                btnEnviarPeticion.setEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    // ========= CARGA LOS DEPARTAMENTOS DESDE EL SERVIDOR =========
    private class cargaDepartamentos extends AsyncTask<Void, Void, Integer> {
        public cargaDepartamentos(){}

        /**
         * Returns 0 in every case; onPostExecute decides from listaDepartamentos whether anything
         * changed.
         */
        protected Integer doInBackground(Void... params) {
            try {
                Salas salas = Salas.getSalas();
                // A non-empty server list overwrites the cache for this room so the next opening
                // shows it at once.
                ArrayList<Departamento> lista = salas.dameDepatamentosDeSala(sala.getIdSala(),getActivity(),bd);
                // An empty answer returns before touching listaDepartamentos or the cache, so the
                // cached list stays on screen; an exception is caught below with the same effect.
                if (lista.size() == 0) return 0;
                listaDepartamentos = lista;
                bd.addDepartamentosSala(listaDepartamentos,config.idSala.intValue());

                // Names are rebuilt from the new list so spinner positions keep matching
                // listaDepartamentos.
                nombresDepartamentos = new String[listaDepartamentos.size()];
                for (int i = 0; i < listaDepartamentos.size(); i++) {
                    nombresDepartamentos[i] = listaDepartamentos.get(i).departamento;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected void onProgressUpdate(Void... progress) {}

        protected void onPreExecute() {progreso.setVisibility(View.VISIBLE);}

        protected void onPostExecute(Integer result) {
            try {
                // The spinner is refreshed only when there is a list to show, from the server or
                // still from the cache.
                if (listaDepartamentos.size() > 0) actualizarLista();
            } catch (Exception e) {e.printStackTrace();}
            progreso.setVisibility(View.GONE);
        }
    }


    // ========= LEE LOS DEPARTAMENTOS DESDE LA CACHE =========
    private class cargaDepartamentosCache extends AsyncTask<Void, Void, Integer> {
        private Usuario usuario;

        public cargaDepartamentosCache() {}

        protected Integer doInBackground(Void... params) {

            try {
                // Reads the departments cached for this room; with none cached the spinner stays
                // hidden until the server answers.
                listaDepartamentos = bd.getDepartamentosSala(config.idSala.intValue());
                nombresDepartamentos = new String[listaDepartamentos.size()];
                for (int i = 0; i < listaDepartamentos.size(); i++) {
                    nombresDepartamentos[i] = listaDepartamentos.get(i).departamento;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(Integer result) {
            try {
                // The server load starts only after the cache has been shown, so the two tasks
                // never write listaDepartamentos at the same time.
                actualizarLista();

                cargaDepartamentos tarea=new cargaDepartamentos();
                tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
