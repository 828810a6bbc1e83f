/*
 * Binds a list of Comentario objects to rows of a comment list. Each row shows the author's
 * avatar, an optional attached photo, a relative date and the text. Images come from the shared
 * cache or are loaded by DescargaImagen. Taps on a row's views start other activities: the
 * author's profile after a background lookup in perfilVisible, a full-size photo view, or sharing
 * to Facebook, Twitter or WhatsApp. The Twitter share runs in the operacionesTwitter task, and the
 * fragment shows a progress indicator while it runs.
 */
package adapters;

import activities.interiorSala.ComentarioConFotoActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Comentario;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import fragments.interiorSala.ListadoComentariosFragment;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import aldeZo.Usuarios;

import util.Funciones;
import util.OperacionesTwitter;

/**
 * Adaptador del listado de comentarios
 */
public class AdapterComentarios extends BaseAdapter {


    /**
     * Host activity, used to inflate rows, load resources and fonts, and start every activity
     * opened from a row.
     */
    private Activity activity;
    private ArrayList<Comentario> data; //comentarios a mostrar
    private Bitmap avatarPorDefecto; //imagen por defecto a asignar a las fotos de los usuarios
    /**
     * Shared map from image identifier to Bitmap, checked before any download and handed to each
     * DescargaImagen; a key may map to null, which makes the row show the default avatar resource
     * instead of downloading.
     */
    private HashMap<String, Bitmap> cache;
    /**
     * Receives Facebook share requests and the progress show/hide calls made by the Twitter task.
     */
    private ListadoComentariosFragment fragment;
    /**
     * When true, tapping the author's avatar opens no profile.
     */
    private boolean remota = false;
    /**
     * Queried in the background by perfilVisible to know whether the other user is in the agenda.
     */
    private Bbdd bd = null;
    /**
     * Computed once in the constructor and read on every bind to decide whether the WhatsApp
     * button is shown on the user's own comments.
     */
    private boolean tieneWhatsapp = true;

    /**
     * Constructor.
     */
    public AdapterComentarios(Activity actividad, ArrayList<Comentario> data, HashMap<String, Bitmap> cache, ListadoComentariosFragment fragment, boolean remota, Bbdd bd) {
        super();
        this.data = data;
        this.activity = actividad;
        this.cache = cache;
        this.fragment = fragment;
        // Decoded once and reused as the placeholder bitmap for every avatar and photo download
        // started by getView.
        this.avatarPorDefecto = UsosBitmap.CargarBitmapId(this.activity.getResources(), R.drawable.ic_avatar_usuario, 400,
                400);
        this.remota = remota;
        this.bd = bd;

        //comprobacion de si el usuario tiene instalado whatsapp
        PackageManager manager = actividad.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launch intent; that case
        // and any exception both leave i null, so the WhatsApp button stays hidden.
        Intent i = null;
        try {
            i = manager.getLaunchIntentForPackage("com.whatsapp");
        }catch(Exception e){

        }
        if (i == null) {
           this.tieneWhatsapp = false;
        }
     }

    @Override
    public int getCount() {

        // A null list reports zero rows, so the list can exist before any comments have been set
        // through refill.
        if (this.data == null)
            return 0;
        else
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads comments by position straight from data, so the item and id returned here
        // are constants.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {

        // Rows as a whole are not selectable; all interaction goes through the click listeners set
        // on the photos and share buttons in getView.
        return false;

    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so that visible rows are
     * rebound from the new data.
     */
    public void refill(ArrayList<Comentario> comentarios){
        this.data = comentarios;
        this.notifyDataSetChanged();
    }

    /**
     * Clase de cara al item del listview
     */
    private class ViewHolder {

        /**
         * Caches the child view lookups of one row and is stored as the row's tag, so recycled
         * rows skip findViewById.
         */
        ImageView fotoUsuario;
        ImageView fotoComentario;
        TextView fecha;
        TextView mensaje;
        TextView usuario;
        ImageButton btnFacebook;
        ImageButton btnTwitter;
        ImageButton btnWhatsapp;

    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {

        ViewHolder holder = null;
        try {

            // A recycled view is reused only if its tag is a ViewHolder; any other view is
            // discarded and a fresh row is inflated.
            if (convertView == null ||  !(convertView.getTag() instanceof ViewHolder)) {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(R.layout.item_listado_comentarios, null);

                holder = new ViewHolder();
                holder.fotoUsuario = (ImageView) convertView.findViewById(R.id.fotoUsuario);
                holder.fotoComentario = (ImageView) convertView.findViewById(R.id.fotoComentario);
                holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
                holder.mensaje = (TextView) convertView.findViewById(R.id.mensaje);
                holder.usuario = (TextView) convertView.findViewById(R.id.usuario);
                holder.btnFacebook = (ImageButton) convertView.findViewById(R.id.btnFacebook);
                holder.btnTwitter = (ImageButton) convertView.findViewById(R.id.btnTwitter);
                holder.btnWhatsapp = (ImageButton) convertView.findViewById(R.id.btnWhatsapp);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Fonts are applied on every bind, recycled rows included.
            Funciones f = Funciones.getFunciones(this.activity);
            f.setFonts(this.activity, convertView);

            // Yesterday is taken as the instant exactly 86400000 ms earlier. If it is 09:00 now,
            // d2 is 09:00 on the previous day, so a comment made at 22:15 that previous day
            // matches d2 and shows "Ayer, 22:15". One from two days back shows as dd/MM/yyyy
            // HH:mm.
            Date d = new Date(); //fecha actual
            Calendar fechaHoy = Calendar.getInstance();
            fechaHoy.setTime(d);
            long dia = 86400000;//(1000*60*60*24);
            long diaMenos = d.getTime() - dia;
            Date d2 = new Date(diaMenos);
            Calendar fechaDiaAnterior = Calendar.getInstance();
            fechaDiaAnterior.setTime(d2);
            String ayer = "";
            // getFecha is read as epoch milliseconds, since it feeds new Date(long).
            Date fechaDada = new Date(data.get(position).getFecha());
            SimpleDateFormat formatoDelTexto;

            // Day of month, month and year are compared one by one, so the time of day is ignored;
            // a comment from 00:01 today still shows only its hour.
            if (d.getDate() == fechaDada.getDate() && d.getMonth() == fechaDada.getMonth() && d.getYear() == fechaDada.getYear()) { //es hoy, por tanto únicamente la hora
                formatoDelTexto = new SimpleDateFormat("HH:mm");
            } else if (d2.getDate() == fechaDada.getDate() && d2.getMonth() == fechaDada.getMonth() && d2.getYear() == fechaDada.getYear()) { //es ayer
                ayer = "Ayer, ";
                formatoDelTexto = new SimpleDateFormat("HH:mm");
            } else {
                formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            }

            holder.fecha.setText(ayer + formatoDelTexto.format(fechaDada));
            // The placeholder "S/D" is rendered as empty text rather than shown literally.
            if (!data.get(position).getComentario().equals("S/D"))
                holder.mensaje.setText(data.get(position).getComentario());
            else
                holder.mensaje.setText("");

            // With no full name ("S/D"), the row falls back to the author's alias.
            if (data.get(position).getNombreYApe().equals("S/D")) {
                holder.usuario.setText(data.get(position).getUsuario());
            } else {
                holder.usuario.setText(data.get(position).getNombreYApe());
            }
            // Loaded on every bind; it replaces whatever font setFonts gave the user name with the
            // bold face.
            Typeface tf  = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Bold.ttf");
            holder.usuario.setTypeface(tf);

            //visibilidad de los botones de compartir, solo en los comentarios propios
            if (data.get(position).getUsuario().equals(ApplicationState.usuario.alias)) {
                    holder.btnFacebook.setVisibility(View.VISIBLE);
                    holder.btnTwitter.setVisibility(View.VISIBLE);
                    if (this.tieneWhatsapp)
                        holder.btnWhatsapp.setVisibility(View.VISIBLE);
                    else
                        holder.btnWhatsapp.setVisibility(View.GONE);

            } else {

                holder.btnFacebook.setVisibility(View.GONE);
                holder.btnTwitter.setVisibility(View.GONE);
                holder.btnWhatsapp.setVisibility(View.GONE);
            }

            // containsKey is checked rather than the value, so an entry cached as null still
            // counts as a hit and shows the default avatar without starting a new download.
            if (this.cache != null && this.cache.containsKey(data.get(position).getFotoUsuario())) { //imagen en cache

                Bitmap b = this.cache.get(data.get(position).getFotoUsuario());
                if (b != null) {
                    holder.fotoUsuario.setImageBitmap(b);
                } else {
                    holder.fotoUsuario.setImageResource(R.drawable.ic_avatar_usuario);
                }
            } else if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).getFotoUsuario(), holder.fotoUsuario)) {
                DescargaImagen descarga = null;
                descarga = new DescargaImagen(holder.fotoUsuario, this.activity, 100, 100, 2, data.get(position).getFotoUsuario(), 0, this.cache);

                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), this.avatarPorDefecto,
                        descarga);
                holder.fotoUsuario.setImageDrawable(asyncDrawable);
                descarga.execute(0);
            }
            // The listener is attached only for non-remote lists; every row of one adapter shares
            // the same flag, so recycled rows keep a consistent listener.
            if (!remota) {
                holder.fotoUsuario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Invisible users get a centred toast instead of the profile lookup.
                            if (ApplicationState.usuario.esInvisible) { //el usuario es invisible por lo que no puede visualizar perfil
                                Toast toast = Toast.makeText(AdapterComentarios.this.activity.getApplicationContext(), AdapterComentarios.this.activity.getString(R.string.noPerfilPorInvisible), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                perfilVisible tarea = new perfilVisible(AdapterComentarios.this.data.get(position).getUsuario(), AdapterComentarios.this.data.get(position).getFotoUsuario(), AdapterComentarios.this.data.get(position).getNombreYApe());
                                // Runs on the thread pool executor, so it does not wait behind
                                // tasks started with plain execute(), which use the default serial
                                // executor.
                                tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            // "S/F" marks a comment without an attached photo; its view is hidden so recycled rows
            // don't show a stale image.
            if (this.data.get(position).getFotoComentario().equals("S/F")) { //no hay imagen de comentario
                holder.fotoComentario.setVisibility(View.GONE);
            } else {
                holder.fotoComentario.setVisibility(View.VISIBLE);
                if (this.cache != null && this.cache.containsKey(this.data.get(position).getFotoComentario())) { //imagen en cache

                    Bitmap b = this.cache.get(this.data.get(position).getFotoComentario());
                    if (b != null) {
                        holder.fotoComentario.setImageBitmap(b);
                    } else {
                        holder.fotoComentario.setImageResource(R.drawable.ic_avatar_usuario);
                    }
                } else if (DescargaImagen.cancelarDuplicadoLoad(this.data.get(position).getFotoComentario(), holder.fotoComentario)) {
                    DescargaImagen descarga = null;
                    // Identifiers starting with "s-" are requested at size MEDIANA and all others
                    // at COMENTARIOMED; both are 200x200 static-URL downloads that share the same
                    // cache.
                    if (this.data.get(position).getFotoComentario().startsWith("s-")) {

                        descarga = new DescargaImagen(holder.fotoComentario, this.activity, 200, 200,
                                Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, this.data.get(position).getFotoComentario(), Enumerados.TamImagen.MEDIANA.valor, cache);

                    } else {
                        descarga = new DescargaImagen(holder.fotoComentario, this.activity, 200, 200, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, this.data.get(position).getFotoComentario(), Enumerados.TamImagen.COMENTARIOMED.valor, this.cache);

                    }

                    DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), this.avatarPorDefecto,
                            descarga);
                    holder.fotoComentario.setImageDrawable(asyncDrawable);
                    descarga.execute(0);
                }
                // Tapping the photo opens ComentarioConFotoActivity with the comment text, photo
                // identifier and author alias as extras.
                holder.fotoComentario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent i = new Intent(AdapterComentarios.this.activity, ComentarioConFotoActivity.class);
                            i.putExtra("texto", AdapterComentarios.this.data.get(position).getComentario());
                            i.putExtra("foto", AdapterComentarios.this.data.get(position).getFotoComentario());
                            i.putExtra("alias", AdapterComentarios.this.data.get(position).getUsuario());
                            AdapterComentarios.this.activity.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            // The share listeners are set on every bind, even when the buttons are GONE, so a
            // recycled row always acts on the comment at its current position.
            holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With a linked Facebook account, the fragment handles the connection
                        // using the stored token, the photo and the text; without one, a centred
                        // "cuentaInactiva" toast appears.
                        if (ApplicationState.usuario.tieneFb) {
                            AdapterComentarios.this.fragment.ConectarFbConToken(ApplicationState.usuario.tokenFb, data.get(position).getFotoComentario(), data.get(position).getComentario());
                        } else {
                            Toast toast = Toast.makeText(AdapterComentarios.this.activity.getApplicationContext(), AdapterComentarios.this.activity.getString(R.string.cuentaInactiva), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.btnTwitter.setClickable(true);
            holder.btnTwitter.setFocusable(true);
            holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same account check as Facebook; the tweet itself is sent off the UI
                        // thread by operacionesTwitter.
                        if (ApplicationState.usuario.tieneTw) {
                            operacionesTwitter tarea = new operacionesTwitter(data.get(position).getFotoComentario(), data.get(position).getComentario());
                            tarea.execute();
                        } else {
                            Toast toast = Toast.makeText(AdapterComentarios.this.activity.getApplicationContext(), AdapterComentarios.this.activity.getString(R.string.cuentaInactiva), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        // Without a photo only the text is sent. Otherwise the photo identifier
                        // has ".jpg" replaced by "-med.jpg" (for example "abc.jpg" becomes
                        // "abc-med.jpg") and that local file is sent as a JPEG stream.
                        if (data.get(position).getFotoComentario().equals("S/F")) {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, data.get(position).getComentario());
                            sendIntent.setType("text/plain");
                        }else{
                            String imagen = data.get(position).getFotoComentario().replace(".jpg","-med.jpg");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("sdcard/SpotLinker/"+imagen)));
                            sendIntent.setType("image/jpeg");

                        }
                        // The intent is limited to the WhatsApp package; if no activity can take
                        // it, the exception is caught and printed.
                        activity.startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            // Any exception while binding is printed and the view is still returned, possibly only
            // partly filled.
            e1.printStackTrace();
        }


        return convertView;
    }

    /**
     * Shows the fragment's progress indicator before the work and hides it afterwards, both on the
     * UI thread; the background step always returns 0.
     */
    private class operacionesTwitter extends AsyncTask<Void, Void, Integer> {

        private String comentario;
        private String foto;

        public operacionesTwitter(String foto, String comentario) {
            this.foto = foto;
            this.comentario = comentario;
        }


        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // A comment without a photo is sent as a text tweet through enviarTweet, using the
                // user's token and secret token.
                if (this.foto.equals("S/F")){ //tweet sin imagen
                    OperacionesTwitter tw = new OperacionesTwitter(AdapterComentarios.this.activity, ApplicationState.usuario.token, ApplicationState.usuario.secretToken);
                    tw.enviarTweet(this.comentario);
                }
                else {//tweet con imagen
                    String coment = "";
                    // A "S/D" text becomes an empty caption for the photo tweet.
                    if (!this.comentario.equals("S/D"))
                        coment = this.comentario;

                    // For a photo tweet, the constructor call is the whole operation: the instance
                    // is not kept and no further method is called on it.
                    new OperacionesTwitter(this.foto, coment,ApplicationState.usuario.token, ApplicationState.usuario.secretToken,AdapterComentarios.this.activity);
                }
            } catch (Exception e) {
                // Errors are printed and sent to Crashlytics; the task still returns 0, so
                // onPostExecute always hides the progress indicator.
                e.printStackTrace();
                Crashlytics.logException(e);

            }

            return 0;
        }

        @Override
        protected void onPreExecute() {
            AdapterComentarios.this.fragment.muestraProgreso(true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            AdapterComentarios.this.fragment.muestraProgreso(false);

        }
    }

    /**
     * Finds in the background which kind of profile another user has and whether that user is in
     * the agenda, then opens the matching profile activity on the UI thread.
     */
    private class perfilVisible extends AsyncTask<Void, Void, Integer> {

        private String aliasOtroUsuario;
        private String imagenUsuario;
        private String nombre = "";
        private boolean estaEnAgenda = false;

        public perfilVisible(String alias, String imagenUsuario, String nombre) {
            this.aliasOtroUsuario = alias;
            this.imagenUsuario = imagenUsuario;
            // A "S/D" name leaves nombre as the empty string default.
            if (!nombre.equals("S/D"))
                this.nombre = nombre;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays 0 if the profile query throws. If only the agenda check throws, the profile
            // type already fetched is kept and estaEnAgenda stays false.
            int tipoPerfil = 0;
            try {
                Usuarios u = Usuarios.getUsuarios();
                tipoPerfil = u.consultarPerfilVisible(this.aliasOtroUsuario, ApplicationState.usuario.idUsuario, AdapterComentarios.this.activity);
                this.estaEnAgenda = AdapterComentarios.this.bd.estaEnAgenda(this.aliasOtroUsuario);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return tipoPerfil;
        }

        @Override
        protected void onPostExecute(Integer tipoPerfil) {
            Intent i = null;
            // Only PUBLICO and PROFESIONAL open an activity; any other value leaves i null and
            // nothing happens.
            if (tipoPerfil == Enumerados.TipoPerfil.PUBLICO.valor) {
                i = new Intent(AdapterComentarios.this.activity, PerfilPublicoPubActivity.class);

            } else if (tipoPerfil == Enumerados.TipoPerfil.PROFESIONAL.valor) {
                i = new Intent(AdapterComentarios.this.activity, PerfilProfesionalPubActivity.class);
            }
            if (i != null) {
                i.putExtra("alias", aliasOtroUsuario);
                i.putExtra("nombre", nombre);
                i.putExtra("foto", this.imagenUsuario);
                // The profile is opened with room id 0 and obligatorio false, together with the
                // data gathered in doInBackground.
                i.putExtra("idSala", 0);
                i.putExtra("estaEnAgenda", this.estaEnAgenda);
                i.putExtra("obligatorio", false);
                // Started for a result with request code 1, so the host activity receives the
                // outcome.
                AdapterComentarios.this.activity.startActivityForResult(i, 1);
            }


        }
    }


}
