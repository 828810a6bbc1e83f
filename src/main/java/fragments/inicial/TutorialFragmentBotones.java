/*
 * Drives the buttons under the tutorial: log in and register open their screens, and guest signs
 * in with the anonymous account on a background task. An intent extra decides whether the screen
 * is an entry point or only a tutorial to leave, in which case log in is hidden and register
 * becomes exit. The guest task uses the host's database through the bd field, stores the signed-in
 * user locally and in preferences, syncs the agenda, then picks the next screen in onPostExecute
 * from the integer doInBackground returns.
 */
package fragments.inicial;

import activities.inicial.InicioSesionActivity;
import activities.inicial.RegistroActivity;
import activities.inicial.TutorialActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import elbeTia.OperacionesComunes;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.HashUtil;
import util.SelectFont;

public class TutorialFragmentBotones extends Fragment {

    /**
     * Stays true when the intent has no extras; when extras exist but lack the key, getBoolean
     * yields false.
     */
    private boolean inicio = true;
    private Bbdd bd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_tutorial_botones, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectFont.applyFont(getActivity(), getActivity().findViewById(R.id.layoutInicio), "fonts/HelveticaNeueMed.ttf");
        try {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                inicio = bundle.getBoolean("inicio");
            }

            // The host must be TutorialActivity; otherwise the cast throws, the catch below prints
            // it and no button gets a listener.
            bd = ((TutorialActivity) getActivity()).bd;

            Button login = (Button) getView().findViewById(R.id.inicioSesion);
            Button registro = (Button) getView().findViewById(R.id.registro);
            Button invitado = (Button) getView().findViewById(R.id.invitado);

            if (!inicio) {
                login.setVisibility(View.GONE);

                registro.setText(getString(R.string.salir));
                registro.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }

            // The guest button is kept only for builds whose CLON is not SPOTLINKER.
            if (ApplicationState.CLON == Enumerados.TipoAppSpotlinker.SPOTLINKER) {
                invitado.setVisibility(View.GONE);
            }

            login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), InicioSesionActivity.class);

                    startActivity(intent);
                    getActivity().finish();

                }
            });

            registro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // When not an entry point the button reads exit, so it only finishes the
                    // activity.
                    if (inicio) {

                        Intent intent = new Intent(getActivity(), RegistroActivity.class);

                        startActivity(intent);
                    }
                    getActivity().finish();
                }
            });
            invitado.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    IniciarSesion tarea = new IniciarSesion();
                    tarea.execute();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Representa una tarea asíncrona utilizada para iniciar sesión con el
     * usuario anónimo
     */
    private class IniciarSesion extends AsyncTask<Void, Void, Integer> {

        /**
         * Result of the login call; 0, -72 and -110 are all accepted as a signed-in user.
         */
        Long codError = (long) 0;

        @Override
        protected Integer doInBackground(Void... params) {

            // Return contract for onPostExecute: 0 means nothing happens, a positive value is a
            // string resource toasted after opening the main screen, and -2 means the account
            // needs validation.
            int mensaje = 0;

            try {
                Usuarios peticiones = Usuarios.getUsuarios();
                codError = peticiones.entrar(getString(R.string.usuarioAnonimo), HashUtil.GetHash(getString(R.string.passAnonimo)), getActivity(), true);

                // Each step below reads ApplicationState.usuario, so they run only after entrar
                // has returned an accepted code.
                if (codError == 0 || codError == -72 || codError == -110) {

                    mensaje = R.string.usuValido;

                    ApplicationState.usuario.setCuentas(bd.tieneCuenta(CuentaSocial.TWITTER), bd.tieneCuenta(CuentaSocial.FACEBOOK));

                    bd.addUsu(ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.alias, ApplicationState.usuario.pass, ApplicationState.usuario.esStaff, false);

                    // A separate UsuarioApp is filled field by field for the preferences copy;
                    // idUltimoAviso starts at 0.
                    UsuarioApp usu = new UsuarioApp();
                    usu.alias = ApplicationState.usuario.alias;
                    usu.idUltimoAviso = 0;
                    usu.pass = ApplicationState.usuario.pass;
                    usu.idUsuario = ApplicationState.usuario.idUsuario;
                    usu.foto = ApplicationState.usuario.foto;
                    usu.correo = ApplicationState.usuario.correo;
                    usu.esStaff = ApplicationState.usuario.esStaff;


                    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), ApplicationState.estadoPref, ContextWrapper.MODE_PRIVATE);

                    complexPreferences.putObject("usuario", usu);
                    complexPreferences.commit();

                    OperacionesComunes.sincronizacionAgenda(bd, getActivity());

                }
                // Example: -110 runs the whole save branch with mensaje set to usuValido, then
                // this overwrites it with -2, so the user is stored yet sent to validation instead
                // of the main screen.
                if (codError == -110) {
                    mensaje = -2;
                }

            } catch (Exception e) {
                // An exception thrown after mensaje was set leaves it set, so onPostExecute still
                // acts on it.
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return mensaje;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(final Integer resId) {

            try {
                // Resource ids are positive, so this is the success path: the main screen opens,
                // the tutorial finishes, and the toast is built with the finishing activity as
                // context.
                if (resId > 0) {

                    startActivity(new Intent(getActivity(), BaseAppActivity.class));
                    getActivity().finish();

                    Toast toast = Toast.makeText(getActivity(), resId,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else if (resId == -2) {

                    // The tutorial is not finished here, so going back from validation returns to
                    // these buttons.
                    Intent i = new Intent(getActivity(), ValidacionActivity.class);
                    startActivity(i);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onCancelled() {

            // Runs instead of onPostExecute if the task is cancelled.
            Toast toast = Toast.makeText(getActivity(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }
}
