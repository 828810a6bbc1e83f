/*
 * Backs a conversation view whose rows are messages; the layout and the photo depend on whether
 * the message is the user's own (tipo 1) or the other person's. Each row shows a relative
 * timestamp and the text. Messages sent from a room also get a button that enters that room
 * through the entrarEnSala task. Tapping the other person's photo runs perfilVisible, which asks
 * which profile type that alias shows and opens the matching profile screen. Both tasks run on the
 * thread pool and touch the UI only in onPostExecute.
 */
package adapters;

import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import elbeTia.SalaConId;
import elbeTia.Sms;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import aldeZo.Salas;
import aldeZo.Usuarios;

import util.ComplexPreferences;
import util.Funciones;

public class AdapterConversacion extends BaseAdapter {
    /**
     * Messages in display order; it may be null, which getCount treats as no rows.
     */
    private ArrayList<Sms> data;
    private Activity activity;
    /**
     * Photo key of the other participant, used for every row not of tipo 1 and passed on to the
     * profile screen.
     */
    private String imagenUsuario = "S/F";
    private HashMap<String, Bitmap> cache;
    /**
     * Alias of the other participant, used for the profile lookup and the agenda check.
     */
    private String aliasOtroUsuario = "";
    /**
     * Placeholder avatar shown in rows whose photo is still downloading.
     */
    private Bitmap b2;

    /**
     * Local database, queried only to learn whether the other alias is in the agenda.
     */
    private Bbdd bd;

    public AdapterConversacion(Activity activity, ArrayList<Sms> data, HashMap<String, Bitmap> cache, String imagenUsuario, String aliasOtro, Bbdd bd){
        this.data = data;
        this.activity = activity;
        this.imagenUsuario = imagenUsuario;
        this.cache = cache;
        this.aliasOtroUsuario = aliasOtro;
        b2 = UsosBitmap.CargarBitmapId(this.activity.getResources(), R.drawable.ic_avatar_usuario, 100, 100);
        this.bd = bd;

    }

    private class ViewHolder{
        ImageView imagen;
        TextView  fecha;
        TextView  mensaje;
        TextView  sala;
        Button boton;
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size():0;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; every position returns 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; the button and the photo inside each row handle
        // their own clicks.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the message list; a null list is accepted and shows no rows.
     */
    public void refill(ArrayList<Sms> mensajes) {
        data = mensajes;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        LayoutInflater mInflater = LayoutInflater.from(activity);

        // A new row is inflated on every call, with the layout chosen by message type, so a row
        // recycled from the other layout is never reused and no ViewHolder tag is ever found
        // below.
        if(data.get(position).getTipo() == 1) {
            convertView = mInflater.inflate(R.layout.itemsmsmio, null);
        } else {
            convertView = mInflater.inflate(R.layout.itemsmsotros, null);
        }

        Funciones f = Funciones.getFunciones(activity);
        // Applies the app fonts to every view of the new row.
        f.setFonts(activity, convertView);

        if(convertView!=null && convertView.getTag() instanceof ViewHolder)
        {
            holder = (ViewHolder)convertView.getTag();
        }else {
            holder = new ViewHolder();
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
            holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
            holder.mensaje = (TextView) convertView.findViewById(R.id.mensaje);
            holder.sala = (TextView) convertView.findViewById(R.id.sala);
            holder.boton = (Button) convertView.findViewById(R.id.btnDonde);

            convertView.setTag(holder);
        }
        //ponemos el tema de la fecha.
        Date d = new Date();
        // The same moment one day earlier, used to detect messages from the previous calendar day.
        Date d2 = new Date(d.getTime() - (1000 * 60 * 60 * 24));
        SimpleDateFormat sdf;
        String ayer = "";
        // Compares day, month and year in local time; e.g. a message sent today at 14:05 shows
        // "14:05", one sent yesterday at that time shows "Ayer, 14:05", and an older one shows
        // "dd/MM/yyyy 14:05".
        if(d.getDate() == data.get(position).getFecha().getDate() && d.getMonth() == data.get(position).getFecha().getMonth() && d.getYear() == data.get(position).getFecha().getYear()) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if(d2.getDate() == data.get(position).getFecha().getDate() && d2.getMonth() == data.get(position).getFecha().getMonth() && d2.getYear() == data.get(position).getFecha().getYear()) {
            ayer = "Ayer, ";
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        }
        holder.fecha.setText(ayer + sdf.format(data.get(position).getFecha()));

        holder.mensaje.setText(data.get(position).getMensaje());
        // A positive room id means the message came from a room, so the row shows the room name
        // and enables the button that enters it.
        if(data.get(position).getIdSala() > 0) {
            holder.sala.setText(activity.getString(R.string.desde) + " " + data.get(position).getNombreSala());

            holder.boton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Room id and name are read from the list current at click time, not at
                        // bind time.
                        entrarEnSala tarea = new entrarEnSala(data.get(position).getIdSala(), data.get(position).getNombreSala());
                        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            holder.boton.setVisibility(View.GONE);
            holder.sala.setText("");
        }

        String foto;
        // Own messages show the signed-in user's photo, and all others show imagenUsuario.
        if(data.get(position).getTipo() == 1) {
            foto = ApplicationState.usuario.foto;
        }  else {
            foto = imagenUsuario;
        }

        //miro a ver si en la cache tenemos ya la imagen
        if (cache != null && cache.containsKey(foto)) {
            // Same cache rules as elsewhere: a key mapped to null shows the default avatar.
            Bitmap b = cache.get(foto);
            if (b != null) {
               holder.imagen.setImageBitmap(b);
            } else {
                holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
            }
        } else {
            //con la cancelacion tenemos la posibilidad de cancelar una imagen y que no se keden imagenes atrancadas
            if (DescargaImagen.cancelarDuplicadoLoad(foto, holder.imagen)) {
                DescargaImagen ba = new DescargaImagen(holder.imagen, activity, 100, 100, 2, foto, 0, cache);
                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b2, ba);
                holder.imagen.setImageDrawable(asyncDrawable);
                ba.execute(0);
            }
        }

        holder.imagen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Only the other participant's messages (tipo 0) open a profile.
                    if (data.get(position).getTipo() == 0) {
                        perfilVisible tarea = new perfilVisible();
                        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    //TAREAS ASINCRONAS

    private class entrarEnSala extends AsyncTask<Void, Void, Integer> {

        private int idSala;
        /**
         * Stays null if entering fails, and onPostExecute then does nothing.
         */
        private SalaConId sala;

        public entrarEnSala(int idSala, String nombreSala) {
            this.idSala = idSala;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Salas s = Salas.getSalas();
                // Runs off the UI thread; any exception is logged to Crashlytics and leaves sala
                // null.
                sala = s.entrarEnSalaConId(idSala, activity);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer tipoPerfil) {
            if (sala != null) {
                // Room type passed to InteriorSalaRemotaActivity: 3 for an HTML configuration, 5
                // for a simple one or when there is no configuration, and 0 for any other
                // configuration type.
                int tipoSala = 0;
                if (sala.mDatosConfig != null) {
                    if (sala.mDatosConfig.tipoConfSala == Enumerados.TipoConfigSala.CONHTML) {
                        tipoSala = 3;
                    } else if (sala.mDatosConfig.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE) {
                        tipoSala = 5;
                    }
                } else {
                    tipoSala = 5;
                }

                ArrayList<ConfiguracionDeSala> lConfig = new ArrayList<ConfiguracionDeSala>();
                ArrayList<DatosSala> lDatosSala = new ArrayList<DatosSala>();

                lConfig.add(sala.mDatosConfig);
                lDatosSala.add(sala.mDatosSala);

                Intent i = new Intent(activity, InteriorSalaRemotaActivity.class);

                // The room's configuration and data are passed through preferences and committed
                // before the activity starts.
                ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(activity, ApplicationState.estadoPref, Context.MODE_PRIVATE);
                complexPreferences.putObject("config", sala.mDatosConfig);
                complexPreferences.putObject("datosSala", sala.mDatosSala);
                complexPreferences.commit();

                i.putExtra("tipoSala", tipoSala);
                activity.startActivity(i);

            }
        }
    }

    private class perfilVisible extends AsyncTask<Void, Void, Integer> {

        private boolean estaEnAgenda = false;

        public perfilVisible() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returned as the profile type; if the lookup throws, 0 is returned and estaEnAgenda
            // stays false.
            int tipoPerfil = 0;
            try {
                //EL PERFIL VISIBLE ES UN ENTERO
                //ENTON CUANDO TENGAMOS QUE RECOGER TIPO TENEMOS QUE COGER EL VALOR
                //DEEL ENUMERADO PARA SABER QUE COINCIDE
                Usuarios u = Usuarios.getUsuarios();
                tipoPerfil = u.consultarPerfilVisible(aliasOtroUsuario, ApplicationState.usuario.idUsuario, activity);
                // Whether the other alias is already in the local agenda; the value is passed to
                // the profile screen.
                estaEnAgenda = bd.estaEnAgenda(aliasOtroUsuario);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return tipoPerfil;
        }

        @Override
        protected void onPostExecute(Integer tipoPerfil) {

            Intent i = null;
            // Only public and professional profile types open a screen; any other value starts
            // nothing.
            if (tipoPerfil == Enumerados.TipoPerfil.PUBLICO.valor) {
                i = new Intent(activity, PerfilPublicoPubActivity.class);
            } else if (tipoPerfil == Enumerados.TipoPerfil.PROFESIONAL.valor) {
                i = new Intent(activity, PerfilProfesionalPubActivity.class);
            }
            if (i != null) {
                i.putExtra("alias", aliasOtroUsuario);
                i.putExtra("nombre", "");
                i.putExtra("foto", imagenUsuario);
                i.putExtra("idSala", 0);
                i.putExtra("estaEnAgenda", estaEnAgenda);
                i.putExtra("obligatorio", false);
                // Started with request code 1, so the hosting activity receives the result.
                activity.startActivityForResult(i, 1);

            }
        }
    }

}
