/*
 * Builds a venue screen: a static map, the venue photo, a distance notice and a WebView that shows
 * either a remote page or a zip downloaded and unpacked to external storage. onCreateView posts
 * the map fetch. onActivityCreated binds the views, configures the WebView and its callbacks, then
 * loads the public or private URL (with Basic auth headers when configured) or starts cargaURL,
 * which downloads, unpacks or reuses the zip and opens its index.html. historyURL is shared by
 * back navigation and the error handlers. tipoCache is shared by the connectivity check, the
 * broadcast receiver and onResume. config and sala must be set before onActivityCreated, either by
 * the two-argument constructor or by onCreate's restore.
 */
package fragments.interiorSala;

import activities.interiorSala.ErrorWebviewSalaActivity;
import activities.menuLateral.BaseAppActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.GestorFotosUsuarios;
import imagenes.UsosBitmap;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import selriVik.SrvPdaDatosSala;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * config and sala are read without null checks in onCreateView's posted runnable and in
 * onActivityCreated, so the fragment needs them from the constructor or from saved state. Both
 * callbacks are guarded by broad catch blocks that log to Crashlytics, so a failure there skips
 * the rest of the setup instead of crashing.
 */
public class SalaZipRemotaFragment extends SherlockFragment {

    private Bbdd bd;
    private WebView webView;
    private ProgressBar progreso;
    /**
     * The fallback page bundled in the app assets. The error handlers test failing URLs with
     * contains against it, so an error on this page does not reload it again.
     */
    public static String URL_ERROR = "file:///android_asset/Error/error.html";
    private TextView distancia;
    private ImageView imagenSala;
    private ImageView rocketImage;
    private RelativeLayout layoutCargando;
    private ImageView mapa;
    /**
     * Stays null with the no-arg constructor until onCreate rebuilds it from a saved Bundle.
     */
    private ConfiguracionDeSala config = null;
    /**
     * The URL that asked for login (it contained spotlogin=true). onPageFinished loads it again
     * once the login page finishes.
     */
    private String redireccion = "";
    /**
     * Set to true by onReceivedTitle when the page title matches an error marker. Nothing in this
     * class sets it back to false.
     */
    private boolean hayError = false;
    /**
     * True while a zip has to be downloaded because no cached copy exists. onResume uses it to
     * show the loading layout again if the fragment comes back mid-download.
     */
    private boolean layoutcarga = false;
    private SrvPdaDatosSala sala;
    /**
     * Starts at -1, which equals WebSettings.LOAD_DEFAULT, so onResume applying it while still
     * online keeps the default mode. When offline it becomes LOAD_CACHE_ELSE_NETWORK, and the
     * broadcast receiver can replace it.
     */
    private int tipoCache = -1;
    private WifiChangedReceiver wifiReceiver = new WifiChangedReceiver();;
    /**
     * A stack of visited URLs whose last element is the current page. Consecutive duplicates and
     * URLs containing "iframe" are not pushed. Back navigation and error recovery pop the top and
     * reload the one below.
     */
    private ArrayList<String> historyURL = new ArrayList<String>();
    /**
     * Extra headers (Authorization and NombreDeUsuario) passed to loadUrl for authenticated loads.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private static String URL_LOGIN = "https://login.example/redirect";
    /**
     * Two threads that run the individual stream reads in descargarZip, so each read can be
     * abandoned after a timeout. shutdownNow in onDestroy stops it.
     */
    ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Used by the framework when it recreates the fragment. config and sala then come only from
     * the Bundle handled in onCreate.
     */
    public SalaZipRemotaFragment() {
    }


    /**
     * The normal entry point. It stores the venue configuration and data that every later step
     * reads.
     */
    public SalaZipRemotaFragment(ConfiguracionDeSala config,
                                 SrvPdaDatosSala datosSala) {

        this.config = config;
        this.sala=datosSala;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vista = inflater
                .inflate(R.layout.fragment_salahtml_remota, container, false);

        // Posting defers the work until after layout, so mapa has a measured width and height to
        // put in the requested map size. Before layout both would be zero.
        vista.post(new Runnable() {
            @Override
            public void run() {
                // Coordinates are stored as integers scaled by 100000. For example, a latitude of
                // 4041680 becomes 40.4168.
                double lat = sala.getLatitud() / 100000.0, longi = sala
                        .getLongitud() / 100000.0;
                mapa = (ImageView) getView().findViewById(R.id.mapa);

                // The requested size is the view's pixel width by height, with scale=2 for a
                // denser image. The venue point is used both as the centre and as the marker.
                String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
                        + lat
                        + ","
                        + longi
                        + "&zoom=16&size="
                        + mapa.getWidth()
                        + "x"
                        + mapa.getHeight()
                        + "&sensor=false&scale=2&markers=color:0x66cccc%7C"
                        + lat + "," + longi + "&key=YOUR_API_KEY";

                cargaMapaSala tarea = new cargaMapaSala(imageUrl);

                // The thread pool executor lets the map fetch run in parallel with cargaURL
                // instead of waiting behind it on the serial executor.
                tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return vista;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Assumes the host activity is a BaseAppActivity. Any other activity throws a
            // ClassCastException, which the outer catch logs, and the rest of the setup is
            // skipped.
            bd = ((BaseAppActivity) getActivity())
                    .bd;

            webView = (WebView) getView().findViewById(R.id.webview2);
            progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
            mapa = (ImageView) getView().findViewById(R.id.mapa);
            distancia = (TextView) getView().findViewById(R.id.distancia);
            imagenSala = (ImageView) getView().findViewById(R.id.imagen);
            rocketImage = (ImageView) getView().findViewById(R.id.imagenCarga);
            layoutCargando =(RelativeLayout) getView().findViewById(R.id.layoutDescargaZip);

            if (config.mostrarMapa == false)
                mapa.setVisibility(View.GONE);

            final double lat = (double) sala.getLatitud() / 100000.0, longi = (double) sala
                    .getLongitud() / 100000.0;

            // The generic "nearby" notice replaces the distance when the distance is zero or
            // negative, or when the venue uses any QR type other than SIN_QR. Otherwise the
            // distance is formatted into the string resource.
            if (sala.getDistancia() <= 0
                    || config.tipoCodigoQR != Enumerados.TipoCodigoQR.SIN_QR) {
                distancia.setText(getString(R.string.avisoCercanas));
            }

            else
                distancia.setText(getString(R.string.distanciaASala,
                        sala.getDistancia()));



            // A 100x100 default avatar is decoded for use as the placeholder while the real photo
            // downloads.
            Bitmap fotoPorDefecto = UsosBitmap.CargarBitmapId(getResources(), R.drawable.ic_avatar_sala, 100, 100);
            // A new download starts only when cancelarDuplicadoLoad returns true. The
            // AsyncDrawable2 keeps a reference to the task while the view shows the default
            // avatar.
            if (DescargaImagen.cancelarDuplicadoLoad(sala.getFotoSala(), imagenSala)) {
                DescargaImagen descargaImagen = new DescargaImagen(imagenSala, getActivity(),100,100, Enumerados.TipoDescargaImagen.DESCARGAURLSTATIC.valor, sala.getFotoSala(), Enumerados.TamImagen.PEQUENA.valor,null);
                DescargaImagen.AsyncDrawable2 asyncDrawable =
                        new DescargaImagen.AsyncDrawable2(descargaImagen.a.getResources(), fotoPorDefecto, descargaImagen);
                imagenSala.setImageDrawable(asyncDrawable);
                descargaImagen.execute(0);

            }

            // A custom toast is used as a lightweight popup for the enlarged photo. The click
            // starts cargaImg and shows the toast at once, so the large image may appear only
            // after the toast is already visible.
            final Toast toast = new Toast(getActivity().getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.imagen_ampliada,(ViewGroup)getView().findViewById(R.id.layoutImagenAmpliada));
            final ImageView image = (ImageView) layout.findViewById(R.id.imagenAmpliada);
            imagenSala.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cargaImg tarea = new cargaImg(getActivity(), sala.getFotoSala(), image);
                    tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    toast.setView(layout);
                    toast.show();

                }
            });


            mapa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {



                    // The geo URI centres on the venue and puts its name in parentheses as the
                    // label of the query point.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("geo:" + lat + "," + longi + "?q=" + lat + "," + longi
                                    + "(" + sala.getNombreSala() + ")"));
                    startActivity(intent);
                }
            });

            // JavaScript, DOM storage, file access and an 8 MB application cache in the app's
            // cache directory are all enabled for the venue pages, including the unpacked local
            // ones.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
            String appCachePath = getActivity().getApplicationContext()
                    .getCacheDir().getAbsolutePath();
            webView.getSettings().setAppCachePath(appCachePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);

            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // With an active connection the default cache mode is used. Otherwise the cache-first
            // mode is also stored in tipoCache so that onResume applies it again.
            if (cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected())
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            else
                webView.getSettings().setCacheMode(
                        tipoCache = WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webView.setWebViewClient(new WebViewClient() {

                // Handles load failures differently for remote content (fichero is "S/D") and for
                // zip content. The superclass call at the end runs in both cases.
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                    Log.w("SPOTLINKER", "Error on webClient. codigo:" + errorCode + " descripcion:" + description + " url:" + failingUrl);

                    if (config.fichero.equals("S/D")) {

                        // In remote mode only failures whose URL contains "iframe" are handled.
                        // The WebView is hidden, the error activity is opened and the history
                        // steps back one page.
                        if (failingUrl.contains("iframe")) {
                            webView.setVisibility(View.INVISIBLE);

                            Intent i = new Intent(getActivity(),
                                    ErrorWebviewSalaActivity.class);
                            startActivityForResult(i, 0);
                            // At least two entries are needed, so that after removing the failing
                            // top entry there is still a previous page to load.
                            if (historyURL.size() > 1) {

                                try {

                                    historyURL.remove(historyURL.size() - 1);
                                    webView.loadUrl(historyURL.get(historyURL
                                            .size() - 1));
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                            }

                            webView.setVisibility(View.VISIBLE);
                        }

                    } else {

                        // In zip mode the error page itself and iframe URLs are skipped, which
                        // keeps a failing error page from being reloaded in a loop.
                        if (!failingUrl.contains(URL_ERROR)
                                && !failingUrl.contains("iframe")) {

                            // The folder name is the last path segment of fichero without ".zip".
                            // For example, "a/b/sala12.zip" gives "sala12".
                            int indice = config.fichero.lastIndexOf("/");
                            String nombreFichero = config.fichero.substring(
                                    indice + 1).replace(".zip", "");

                            File file = new File(
                                    GestorFotosUsuarios.RUTA_CARPETA
                                            + nombreFichero);
                            // The local error scene is used only when the unpacked folder exists.
                            // The "?scene=error" check keeps a failing error scene from loading
                            // itself again; that case falls back to the bundled error page.
                            if (file.exists() && !failingUrl.contains("?scene=error"))

                                webView.loadUrl("file://"
                                        + Environment
                                        .getExternalStorageDirectory()
                                        + GestorFotosUsuarios.RUTA_RELATIVA
                                        + nombreFichero + "/index.html?scene=error");
                            else
                                webView.loadUrl(URL_ERROR);
                        }
                        if (!failingUrl.contains(URL_ERROR)) {
                            if (historyURL.size() > 0) {

                            }

                        }

                    }

                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }

                // Hides the progress bar. When the page that finished is the login URL, it loads
                // the stored redireccion and pushes it onto historyURL unless it is already on
                // top.
                public void onPageFinished(WebView view, String url) {
                    progreso.setVisibility(View.GONE);

                    if (url.contains(URL_LOGIN)) {
                        view.loadUrl(redireccion);

                        // Because && binds tighter than ||, the URL is added either when the list
                        // is empty or when the top entry differs from it.
                        if (historyURL.size() > 0
                                && !historyURL.get(historyURL.size() - 1)
                                .equals(redireccion)
                                || historyURL.size() == 0) {
                            historyURL.add(redireccion);
                            Log.d("SPOTLINKER",
                                    "historyURL shouldOverrideUrlLoading anade"
                                            + url);
                        }

                    }
                    super.onPageFinished(view, url);

                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean resultado = true;
                    if (url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri
                                .parse(url)));
                    } else {
                        if (url.contains("spotlogin=true")) {
                            map = new HashMap<String, String>();
                            // The credential is "alias:pass" encoded as UTF-8 and then as Base64
                            // without line breaks. For example, "abc:x1" becomes "Basic YWJjOngx".
                            String usernameRandomPassword = ApplicationState.usuario.alias
                                    + ":" + ApplicationState.usuario.pass;
                            String authorization = "";

                            try {
                                authorization = "Basic "
                                        + Base64
                                        .encodeToString(
                                                usernameRandomPassword
                                                        .getBytes("UTF-8"),
                                                Base64.NO_WRAP);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            map.put("Authorization", authorization);
                            map.put("NombreDeUsuario",
                                    ApplicationState.usuario.alias);
                            view.loadUrl(URL_LOGIN, map);
                            // Storing the link after loadUrl is enough, because onPageFinished for
                            // the login page, which reads redireccion, fires later on this same
                            // thread.
                            redireccion = url;

                        } else {

                            // Iframe URLs are never pushed, so back navigation and error recovery
                            // only move between top-level pages.
                            if ((historyURL.size() > 0
                                    && !historyURL.get(historyURL.size() - 1)
                                    .equals(url)
                                    || historyURL.size() == 0) && !url.contains("iframe")) {
                                historyURL.add(url);
                                Log.d("SPOTLINKER",
                                        "historyURL shouldOverrideUrlLoading anade"
                                                + url);
                            }

                            resultado = false;
                        }

                    }

                    return resultado;
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    progreso.setVisibility(View.VISIBLE);
                }

            });

            // Builds the auth headers once for the initial load, using the same "alias:pass" Basic
            // scheme as the spotlogin path.
            if (config != null) {
                String usernameRandomPassword = ApplicationState.usuario.alias
                        + ":" + ApplicationState.usuario.pass;
                String authorization = "";

                try {
                    authorization = "Basic "
                            + Base64.encodeToString(usernameRandomPassword
                            .getBytes("UTF-8"), Base64.NO_WRAP);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The string stays empty only if UTF-8 encoding threw, and in that case the
                // Authorization header is left out.
                if (!authorization.equals(""))
                    map.put("Authorization", authorization);
                map.put("NombreDeUsuario", ApplicationState.usuario
                        .alias);

                // Without a zip, the private URL is used when the QR type is SIN_QR or URL_PRIVADA
                // and a private URL is configured; otherwise the public URL is used. Only the
                // authenticated loads push their URL onto historyURL before loading.
                if (config.fichero.equals("S/D")) {
                    if (config.tipoCodigoQR == Enumerados.TipoCodigoQR.SIN_QR
                            || config.tipoCodigoQR == Enumerados.TipoCodigoQR.URL_PRIVADA) {
                        // Si es por autoposicionamiento o url privada usamos la
                        // privada

                        if (!config.urlPrivada.equals("S/D")) {

                            if (config.autenticarUrlPri) {
                                historyURL.add(config.urlPrivada);
                                webView.loadUrl(config.urlPrivada, map);
                            } else
                                webView.loadUrl(config.urlPrivada);
                        } else {

                            // Si la url privada no se ha configurado usamos la
                            // publica
                            if (config.autenticarUrlPub) {
                                historyURL.add(config.urlPublica);
                                webView.loadUrl(config.urlPublica, map);
                            } else
                                webView.loadUrl(config.urlPublica);

                        }

                    } else {
                        // SI no es por autoposicionamiento o url privada
                        // usamos la publica
                        if (config.autenticarUrlPub) {
                            historyURL.add(config.urlPublica);
                            webView.loadUrl(config.urlPublica, map);
                        } else
                            webView.loadUrl(config.urlPublica);

                    }

                } else {

                    // With a zip configured, download or cache handling runs off the UI thread,
                    // and cargaURL loads the local index.html when it finishes.
                    cargaURL tarea = new cargaURL();
                    tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

            webView.requestFocus();

            // Overrides the user agent so that servers receive a fixed mobile browser identity
            // instead of the WebView default.
            webView.getSettings()
                    .setUserAgentString("Mozilla/5.0 (Linux, Android 4.4, Nexus 5 Build / buildid ) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {


                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Log.d("SPOTLINKER", "jsalert");
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onJsTimeout() {
                    Log.d("SPOTLINKER", "jstimeout");
                    return super.onJsTimeout();
                }

                // Detects error pages by their title. The first marker found in the title triggers
                // recovery and a Crashlytics report, then the method returns.
                @Override
                public void onReceivedTitle(WebView view, String title) {


                    try {
                        super.onReceivedTitle(view, title);


                        String errorWebString = getString(R.string.errorWeb);
                        // The match is a plain substring test. For example, the title "503 Service
                        // Unavailable" matches "503". The localized errorWeb string and the word
                        // "Error" are also markers.
                        ArrayList<String> pnotfound = new ArrayList<String>(Arrays.asList("404", "503", "500", "401", "504", errorWebString, "Error"));

                        Log.d("SPOTLINKER", "TITULO WEB:" + title);

                        for (int i = 0; i < pnotfound.size(); i++) {
                            if (title.contains(pnotfound.get(i))) {

                                hayError = true;

                                String url = webView.getUrl();
                                // Recovery is skipped when the WebView is already on the error
                                // page, but the report below is still sent.
                                if (!url.contains(URL_ERROR)) {
                                    if (config.fichero.equals("S/D")) {
                                        webView.setVisibility(View.INVISIBLE);

                                        // In remote mode the broken page is popped and the
                                        // previous one reloaded. With one entry or none, the error
                                        // page is shown instead. The error activity opens in both
                                        // cases.
                                        if (historyURL.size() > 1) {

                                            try {

                                                historyURL
                                                        .remove(historyURL.size() - 1);
                                                webView.loadUrl(historyURL
                                                        .get(historyURL.size() - 1));
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }


                                        } else {

                                            webView.loadUrl(SalaHtmlFragment.URL_ERROR);
                                        }

                                        // lanzo una actividad con el mensaje de error
                                        Intent in = new Intent(getActivity(), ErrorWebviewSalaActivity.class);
                                        startActivityForResult(in, 0);
                                        webView.setVisibility(View.VISIBLE);
                                    } else {

                                        // In zip mode the folder name is derived the same way as
                                        // in onReceivedError. The local error scene is used when
                                        // the folder exists, and the bundled error page otherwise.
                                        int indice = config.fichero.lastIndexOf("/");
                                        String nombreFichero = config.fichero
                                                .substring(indice + 1).replace(".zip", "");

                                        File file = new File(
                                                GestorFotosUsuarios.RUTA_CARPETA
                                                        + nombreFichero);

                                        if (!file.exists())
                                            webView.loadUrl(URL_ERROR);
                                        else
                                            webView.loadUrl("file://"
                                                    + Environment
                                                    .getExternalStorageDirectory()
                                                    + GestorFotosUsuarios.RUTA_RELATIVA
                                                    + nombreFichero + "/index.html?scene=error");

                                    }

                                }

                                // The exception is built only to carry the URL, title and venue id
                                // into the Crashlytics log; it is never thrown.
                                Throwable e = new Throwable("error url:" + url
                                        + " titulo:" + title + " idsala:"
                                        + config.idSala);
                                Crashlytics.logException(e);

                                return;
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });

            // Downloads the WebView cannot render are handed to another app through an ACTION_VIEW
            // intent on the URL.
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("application/x-rar-compressed");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            });
            // Listens for the broadcast action defined by SalaHtmlFragment, which carries
            // cache-mode changes. onDestroy unregisters it.
            IntentFilter filters = new IntentFilter();
            filters.addAction(SalaHtmlFragment.ACTION);
            getActivity().registerReceiver(wifiReceiver, filters);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Runs on the background thread of cargaURL, which is why the toasts go through runOnUiThread.
     * A failed download falls back to the cache and returns false only when none exists. A
     * successful download is marked in the database and unpacked, and an unpack failure returns
     * false and clears descargaZip. An exception also returns false.
     */
    private boolean gestorDescarga(boolean resDescarga) {

        try {

            boolean resultado = true;

            if (!resDescarga) {

                Log.d("SPOTLINKER", "Descargado fichero ERROR");

                if (!comprobarCache(true)) {
                    Log.d("SPOTLINKER", "NO HAY CACHE");
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            Toast toast = Toast.makeText(getActivity(),
                                    getString(R.string.errorConexion),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    resultado = false;
                } else {

                    Log.d("SPOTLINKER", "USANDO CACHE");

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            Toast toast = Toast.makeText(getActivity(),
                                    getString(R.string.modoSinConexion),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

            } else {

                Log.d("SPOTLINKER", "Descargado fichero OK");

                bd.setDescargadoOk(config.idSala);

                int indice = config.fichero.lastIndexOf("/");
                // Unlike the folder name used elsewhere, this keeps the extension. For example,
                // "a/b/sala12.zip" gives "sala12.zip", which unzip reads from RUTA_CARPETA.
                String nombreFichero = config.fichero.substring(indice + 1);

                if (!unzip(GestorFotosUsuarios.RUTA_CARPETA, nombreFichero)) {

                    config.descargaZip = false;
                    resultado = false;
                    layoutcarga = false;
                }

            }

            return resultado;

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Returns true when the unpacked folder already exists, or when the zip exists and unpacks
     * successfully. It returns false when neither exists or when unpacking fails.
     */
    private boolean comprobarCache(boolean falloDescarga) {

        boolean resultado = true;

        Log.d("SPOTLINKER", "Comprobando si disponemos de cache");

        int indice = config.fichero.lastIndexOf("/");
        String nombreZip = config.fichero.substring(indice + 1);
        String nombreCarpeta = nombreZip.replace(".zip", "");

        File file = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreCarpeta);

        if (!file.exists()) {

            Log.d("SPOTLINKER", "no existe fichero");

            File file2 = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreZip);

            if (!file2.exists()) {

                Log.d("SPOTLINKER", "no existe zip");
                resultado = false;
            } else {

                Log.d("SPOTLINKER", "hay zip. descomprimir");

                resultado = unzip(GestorFotosUsuarios.RUTA_CARPETA, nombreZip);
            }
        } else {

            Log.d("SPOTLINKER", "existe fichero");

        }

        return resultado;
    }

    /**
     * Returns true only if the whole stream was copied to temp.zip and the temp file was then
     * renamed to the URL's last path segment. Any exception, including a read timeout, is logged
     * and returns false, and the finally block closes both streams.
     */
    private boolean descargarZip(String fileUrl) {

        boolean resultado;
        Callable<Integer> readTask;
        File file;
        InputStream entrada = null;
        OutputStream output = null;

        try {
            Log.d("SPOTLINKER", "Descargando fichero zip");

            URL url = new URL(fileUrl);

            URLConnection conexion = url.openConnection();
            conexion.setConnectTimeout(5000);

            conexion.connect();

            final InputStream input = new BufferedInputStream(url.openStream());
            entrada = input;

            int indice = fileUrl.lastIndexOf("/");
            String nombreFichero = fileUrl.substring(indice + 1);

            // The 512 KB buffer is shared between the read task and the loop, which writes only
            // the count returned by the finished read.
            final byte data[] = new byte[1024 * 512];
            int readByte = 1;

            readTask = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return input.read(data);
                }
            };


            output = new FileOutputStream(
                    GestorFotosUsuarios.RUTA_DESCARGA + "temp.zip");

            // Cada lectura se hace en otro hilo para poder cortarla a los 30 segundos
            while (readByte >= 0) {
                // Each read is a separate task on the executor, so future.get can give up after 30
                // seconds. The resulting TimeoutException reaches the catch and fails the whole
                // download.
                Future<Integer> future = executor.submit(readTask);
                readByte = future.get(30000, TimeUnit.MILLISECONDS);
                // A negative count is end of stream. It ends the loop without writing anything.
                if (readByte >= 0)
                    output.write(data, 0, readByte);
            }

            output.flush();

            output.close();
            input.close();

            // Writing to a temporary name first means the final file name appears only after the
            // full copy has completed.
            file = new File(GestorFotosUsuarios.RUTA_DESCARGA + "temp.zip");
            file.renameTo(new File(GestorFotosUsuarios.RUTA_DESCARGA
                    + nombreFichero));

            resultado = true;

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            resultado = false;
        } finally {
            cerrar(output);
            cerrar(entrada);
        }

        return resultado;
    }

    /**
     * Replaces the folder named after the zip with a fresh extraction. Every entry path is
     * resolved through destinoEntrada, and directory entries become folders. It returns false on
     * any IOException, including an entry rejected by destinoEntrada.
     */
    private boolean unzip(String path, String zipname) {
        InputStream is = null;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        boolean resultado;

        try {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            String nombreCarpeta = zipname.replace(".zip", "");

            File fmd1 = new File(path + nombreCarpeta);
            // Deleting the previous extraction keeps files from an older version of the zip from
            // surviving next to the new ones.
            if (fmd1.exists())
                FileUtils.deleteDirectory(fmd1);

            fmd1.mkdirs();

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {

                    // Entry names are resolved against path itself, not against the new folder, so
                    // an entry lands inside that folder only if its name begins with the folder
                    // name.
                    File fmd = destinoEntrada(path, filename);
                    fmd.mkdirs();
                    continue;
                }

                // fout is reassigned for each entry and closed after it. If writing fails partway,
                // the finally block closes the last one that was opened.
                fout = new FileOutputStream(destinoEntrada(path, filename));

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();

            resultado = true;
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            resultado = false;
        } finally {
            cerrar(fout);
            cerrar(zis);
            cerrar(is);
        }
        return resultado;

    }

    /**
     * Canonicalizes the target path and rejects any entry that resolves outside path. For example,
     * with path "/sd/app/" and the entry "../x.html", the result "/sd/x.html" is not under
     * "/sd/app/", so it throws. An entry that resolves to path itself is allowed.
     */
    private static File destinoEntrada(String path, String filename) throws IOException {
        File base = new File(path).getCanonicalFile();
        File destino = new File(path + filename).getCanonicalFile();
        if (!destino.equals(base)
                && !destino.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Entrada fuera de la carpeta de destino: " + filename);
        }
        return destino;
    }

    /**
     * Closes quietly and ignores null, so the finally blocks can call it on streams that were
     * never opened or were already closed.
     */
    private static void cerrar(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Applies the cache mode chosen while the fragment was away, either by the connectivity
        // check or by the receiver. This line is outside the try block, so a null webView would
        // throw here.
        webView.getSettings().setCacheMode(tipoCache);

        try {
            Log.d("SPOTLINKER", "descargazip despues: "
                    + String.valueOf(config.descargaZip));
            if (layoutcarga)
                layoutCargando.setVisibility(View.VISIBLE);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {

        try {

            // Wrapped in a try because unregistering a receiver that was never registered throws,
            // which happens when onActivityCreated failed before registering it.
            getActivity().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // shutdownNow interrupts any read still running for descargarZip.
        executor.shutdownNow();
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds only the public URL settings and the photo, coordinates and distance from
        // onSaveInstanceState. All other ConfiguracionDeSala fields keep their default values.
        if (savedInstanceState != null) {
            config = new ConfiguracionDeSala();
            config.urlPublica = savedInstanceState.getString("urlPublica");
            config.autenticarUrlPub = savedInstanceState
                    .getBoolean("autenticarUrlPub");

            sala = new SrvPdaDatosSala();

            sala.setFotoSala(savedInstanceState
                    .getString("fotoSala"));
            sala.setLongitud(savedInstanceState
                    .getInt("longitud"));
            sala.setLatitud(
                    savedInstanceState.getInt("latitud"));
            sala.setDistancia(savedInstanceState
                    .getInt("distancia"));

        }

    }

    /**
     * Back handling for the host. It pops the current page and loads the previous one, returning
     * true. For example, [A, B] reloads A and returns true, then [A] returns false so the host can
     * handle back itself.
     */
    public boolean onKeyDown() {

        boolean resultado = false;
        if (historyURL.size() > 1) {

            try {

                historyURL.remove(historyURL.size() - 1);

                webView.loadUrl(historyURL.get(historyURL.size() - 1));
                resultado = true;

            } catch (Exception e) {

                e.printStackTrace();
                return resultado;
            }

        }

        resultado = resultado || historyURL.size() > 1;

        return resultado;
    }

    /**
     * The config fields are in a try because config may be null. The sala fields are written
     * without that guard.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("urlPublica", config.urlPublica);
            outState.putBoolean("autenticarUrlPub",
                    config.autenticarUrlPub);
        } catch (Exception e) {

            e.printStackTrace();
        }

        outState.putString("fotoSala", sala.getFotoSala());
        outState.putInt("longitud", sala.getLongitud());
        outState.putInt("latitud",
                sala.getLatitud());
        outState.putInt("distancia", sala.getDistancia());
    }

    /**
     * Lets the host check whether an error title has been seen since the fragment was created.
     */
    public boolean hayError() {

        return hayError;
    }

    public class WifiChangedReceiver extends BroadcastReceiver {

        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            Bundle extras = intent.getExtras();

            if (extras != null) {
                tipoCache = extras.getInt("modoCache", tipoCache);

                try {
                    webView.getSettings().setCacheMode(tipoCache);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shows the animated loading layout while the zip is downloaded or taken from cache off the UI
     * thread. It then loads the unpacked index.html or an error page.
     */
    private class cargaURL extends
            AsyncTask<Void, Void, Boolean> {
        private AnimationDrawable animacion;

        public cargaURL() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean correcto = false;

            try {

                // When descargaZip is true the zip is downloaded every time. Otherwise the cache
                // is tried first, and the download happens only if no unpacked folder or zip
                // exists; layoutcarga marks that case so onResume can show the loading layout
                // again.
                if (config.descargaZip) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            layoutCargando
                                    .setVisibility(View.VISIBLE);
                        }
                    });

                    correcto = gestorDescarga(descargarZip(config.fichero));
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            layoutCargando
                                    .setVisibility(View.VISIBLE);
                        }
                    });

                    if (!comprobarCache(false)) {
                        layoutcarga = true;
                        correcto = gestorDescarga(descargarZip(config.fichero));
                    } else
                    {
                        correcto = true;
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return correcto;
        }

        @Override
        protected void onPreExecute() {
            // Needs rocketImage to have an AnimationDrawable background, otherwise the cast throws
            // on the UI thread.
            animacion = (AnimationDrawable) rocketImage.getBackground();
            animacion.start();
        }

        @Override
        protected void onPostExecute(Boolean mostrar) {
            layoutcarga = false;
            try {

                // On success the local index.html is loaded and pushed as the first or next
                // history entry, so back navigation can return to it.
                if (mostrar) {
                    int indice = config.fichero.lastIndexOf("/");
                    String nombreFichero = config.fichero.substring(indice + 1)
                            .replace(".zip", "");

                    webView.loadUrl("file://"
                            + Environment.getExternalStorageDirectory()
                            + GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero
                            + "/index.html");

                    historyURL.add("file://"
                            + Environment.getExternalStorageDirectory()
                            + GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero
                            + "/index.html");
                    Log.d("SPOTLINKER",
                            "historyURL anadir"
                                    + historyURL.get(historyURL.size() - 1));
                } else {
                    // On failure the local error scene of the zip folder is loaded. The bundled
                    // error page is used only when fichero is "S/D".
                    if (config.fichero.equals("S/D"))
                        webView.loadUrl(URL_ERROR);
                    else {
                        int indice = config.fichero.lastIndexOf("/");
                        String nombreFichero = config.fichero.substring(
                                indice + 1).replace(".zip", "");

                        webView.loadUrl("file://"
                                + Environment.getExternalStorageDirectory()
                                + GestorFotosUsuarios.RUTA_RELATIVA
                                + nombreFichero + "/index.html?scene=error");
                    }
                }
            } catch (Exception e) {
                // If loading throws, the layout is hidden and the method returns early without
                // stopping the animation.
                e.printStackTrace();
                Crashlytics.logException(e);
                layoutCargando.setVisibility(View.GONE);
                return;
            }
            try {
                animacion.stop();
            } catch (Exception e) {
            }
            layoutCargando.setVisibility(View.GONE);

        }


    }

    ;

    /**
     * Loads the large version of the venue photo for the enlarged toast. The photo manager is
     * obtained in onPreExecute on the UI thread before doInBackground uses it. A null bitmap
     * results in a null drawable, and the image view is then left unchanged.
     */
    private class cargaImg extends
            AsyncTask<Void, Void, Drawable> {
        private Activity act;
        private String imagen;
        private GestorFotosUsuarios gestorFotos;
        private ImageView img;

        public cargaImg(Activity act, String imagen, ImageView img) {
            this.act = act;
            this.imagen = imagen;
            this.img = img;
        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Bitmap b = gestorFotos.getImagenGrande(imagen);
            Drawable draw = new BitmapDrawable(b);
            if (b == null)
                draw = null;
            return draw;
        }

        @Override
        protected void onPreExecute() {
            gestorFotos = GestorFotosUsuarios.getGestorFotosUsuarios(act);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            if (result != null)
                try {
                    // A transparent foreground resource is set so that the background drawable
                    // holding the photo shows through.
                    img.setImageResource(R.drawable.transparente);
                    img.setBackgroundDrawable(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }


        }

    }

    ;

    /**
     * Fetches the static map image over HTTP with a 3 s connect timeout and a 5 s socket timeout.
     * Any IOException leaves imgMapa null, so the map view keeps its current content. The returned
     * 0 is not used.
     */
    private class cargaMapaSala extends
            AsyncTask<Void, Void, Integer> {
        private Drawable imgMapa = null;
        private String imageUrl;

        public cargaMapaSala(String imageUrl) {
            this.imageUrl = imageUrl;
        }


        @Override
        protected void onProgressUpdate(Void... values) {


        }


        @Override
        protected Integer doInBackground(Void... arg0) {
            HttpGet httpRequest = null;
            DefaultHttpClient httpclient = null;
            try {

                httpRequest = new HttpGet(imageUrl);
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


                httpclient = new DefaultHttpClient(httpParameters);

                HttpResponse response = httpclient.execute(httpRequest);

                HttpEntity entity = response.getEntity();
                // Buffering reads the whole response body into memory before it is decoded into a
                // Drawable.
                BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
                InputStream inputStream = bufferedHttpEntity.getContent();

                imgMapa = Drawable.createFromStream(inputStream, "src");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager frees the connection whether the request
                // succeeded or failed.
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {


            // This progress bar is the same one the WebView shows and hides, so either task can
            // hide it while the other is still running.
            progreso.setVisibility(View.VISIBLE);


        }

        @Override
        protected void onPostExecute(Integer result) {

            try {

                if (imgMapa != null)
                    mapa.setImageDrawable(imgMapa);
            } catch (Exception e) {

                e.printStackTrace();
                Crashlytics.logException(e);
            }
            progreso.setVisibility(View.GONE);


        }

    }

    ;

}
