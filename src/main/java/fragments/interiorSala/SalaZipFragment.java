/*
 * Shows one room's web content in a WebView, either straight from configured remote URLs or from a
 * zip bundle that is downloaded, unpacked under GestorFotosUsuarios.RUTA_CARPETA and opened as a
 * local index.html. onCreate rebuilds the configuration after recreation, and onActivityCreated
 * wires the WebView clients and picks the first page. When fichero is not "S/D", the cargaURL
 * background task runs descargarZip, gestorDescarga, comprobarCache and unzip, then loads the
 * result on the UI thread. historyURL is a shared stack of visited pages, used for back navigation
 * and error recovery. A broadcast on ACTION can change the WebView cache mode at any time.
 */
package fragments.interiorSala;

import activities.interiorSala.ErrorWebviewSalaActivity;
import activities.menuLateral.BaseAppActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;

import imagenes.GestorFotosUsuarios;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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

import org.apache.commons.io.FileUtils;

/**
 * Keeps the WebView, the loading layout and the navigation state together for the fragment's
 * lifetime. The URL handling changes depending on whether config.fichero names a zip or holds
 * "S/D".
 */
public class SalaZipFragment extends SherlockFragment {

	private WebView webView;

	private ProgressBar progreso;

	/**
	 * Bundled fallback page. The error handlers match it with contains() so that a failure on this
	 * page does not reload the page again.
	 */
	public static String URL_ERROR = "file:///android_asset/Error/error.html";

	/**
	 * Loaded with the Authorization headers when a link carries spotlogin=true. onPageFinished
	 * then sends the WebView back to redireccion.
	 */
	private static String URL_LOGIN = "https://login-redirect.example/redirect";

	/**
	 * Set to true only in onReceivedTitle and never reset here. Callers read it through
	 * hayError().
	 */
	private boolean hayError = false;

	private ConfiguracionDeSala config = null;

	private ImageView rocketImage;

	private RelativeLayout layoutCargando;

	/**
	 * Starts at -1, the value of WebSettings.LOAD_DEFAULT. It becomes LOAD_CACHE_ELSE_NETWORK when
	 * there was no network at setup, or whatever the broadcast sends. onResume reapplies it.
	 */
	private int tipoCache = -1;

	private WifiChangedReceiver wifiReceiver = new WifiChangedReceiver();

	/**
	 * Broadcast action that WifiChangedReceiver listens for. The int extra "modoCache" carries the
	 * new cache mode.
	 */
	public static String ACTION = "evneLio.com.es.STATUSCACHE";

	// para mantener historia de paginas por las que trabaja el webview
	private ArrayList<String> historyURL = new ArrayList<String>();

	/**
	 * Extra headers (Authorization, NombreDeUsuario) for authenticated loads. The spotlogin branch
	 * replaces it with a fresh map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	// controla la redireccion para el login
	private String redireccion = "";

	/**
	 * Taken from the hosting BaseAppActivity. Used only to mark a successful download.
	 */
	private Bbdd bd;

	/**
	 * True while a zip download is pending. onResume shows the loading layout when it is set, and
	 * onPostExecute and gestorDescarga clear it.
	 */
	private boolean layoutcarga = false;

	// para asegurarse que usamos enmaximo 2 threads
	ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Used on recreation. config stays null here and is rebuilt in onCreate from the saved bundle.
	 */
	public SalaZipFragment() {
	}

	public SalaZipFragment(ConfiguracionDeSala config) {
		this.config = config;
		// A forced download means the loading layout must show as soon as the fragment resumes.
		this.layoutcarga = config.descargaZip;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_salahtml, container, false);
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		try {

			bd = ((BaseAppActivity) getActivity()).bd;

			webView = (WebView) getView().findViewById(R.id.webview2);
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			rocketImage = (ImageView) getView().findViewById(R.id.imagen);
			layoutCargando = (RelativeLayout) getView().findViewById(R.id.layoutDescargaZip);

			webView.getSettings().setJavaScriptEnabled(true);
			// activar habilidad de usar el LocalStorage de HTML5
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			// cache 8megas
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			// ruta cache
			String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(appCachePath);
			// activamos acceso a ficheros y cache
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);

			// vamos comprobar disponibilidad de Red y asignar modo Cache en
			// consecuencia
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

			// With an active connection the default mode is used and tipoCache keeps -1. Without
			// one, the cache-first mode is also stored in tipoCache so that onResume does not undo
			// it.
			if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(tipoCache = WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.w("SALA_WEB", "Error on webClient. codigo:" + errorCode + " descripcion:" + description
							+ " url:" + failingUrl);

					// In URL mode the view is hidden, the error activity opens, and the current
					// entry is popped so the previous page reloads.
					if (config.fichero.equals("S/D")) {
						if (failingUrl.contains("iframe")) {
							webView.setVisibility(View.INVISIBLE);

							Intent i = new Intent(getActivity(), ErrorWebviewSalaActivity.class);
							startActivityForResult(i, 0);
							if (historyURL.size() > 1) {
								try {
									historyURL.remove(historyURL.size() - 1);
									webView.loadUrl(historyURL.get(historyURL.size() - 1));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							webView.setVisibility(View.VISIBLE);
						}
					} else {
						// comprobamos que no sea la pagina de error ya existe y
						// los iframes.
						if (!failingUrl.contains(URL_ERROR) && !failingUrl.contains("iframe")) {
							int indice = config.fichero.lastIndexOf("/");
							String nombreFichero = config.fichero.substring(indice + 1).replace(".zip", "");
							File file = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreFichero);

							// The "?scene=error" test stops a failing error scene from loading
							// itself again. In that case, or when no folder exists, the asset page
							// is used.
							if (!file.exists() || failingUrl.contains("?scene=error")) {
								webView.loadUrl(URL_ERROR);
							} else {
								webView.loadUrl("file://" + Environment.getExternalStorageDirectory()
										+ GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero + "/index.html?scene=error");
							}
						}

						if (!failingUrl.contains(URL_ERROR) && historyURL.size() > 0) {
						}
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (url.startsWith("tel:")) {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
						return true;
					} else {
						// Builds a Basic header from "alias:pass", encoded with NO_WRAP so no
						// trailing newline goes into the header. It loads URL_LOGIN with that
						// header and remembers the requested URL to reopen afterwards.
						if (url.contains("spotlogin=true")) {
							// login en la página
							map = new HashMap<String, String>();

							String usernameRandomPassword = ApplicationState.usuario.alias + ":"
									+ ApplicationState.usuario.pass;
							String authorization = "";
							try {
								authorization = "Basic "
										+ Base64.encodeToString(
												(usernameRandomPassword.getBytes("UTF-8")),
												Base64.NO_WRAP);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							map.put("Authorization", authorization);
							map.put("NombreDeUsuario", ApplicationState.usuario.alias);
							view.loadUrl(URL_LOGIN, map);

							redireccion = url;
							return true;
						} else {
							// && binds tighter than ||, so this reads ((non-empty and last
							// differs) or empty) and not an iframe URL.
							if ((historyURL.size() > 0
									&& !historyURL.get(historyURL.size() - 1).equals(url) || historyURL.size() == 0) && !url.contains("iframe")) {
								historyURL.add(url);
								Log.d("SALA_WEB", "historyURL shouldOverrideUrlLoading anade" + url);
							}
						}
					}
					return false;
				}

				// Hides the progress bar started in onPageStarted. When the login page finishes,
				// it loads the remembered URL and pushes it unless it is already on top.
				public void onPageFinished(WebView view, String url) {
					progreso.setVisibility(View.GONE);

					// si url es la del hackeo para el login, volvemos al url
					// original
					if (url.contains(URL_LOGIN)) {
						view.loadUrl(redireccion);
						if (historyURL.size() > 0 && !historyURL.get(historyURL.size() - 1).equals(redireccion)
								|| historyURL.size() == 0) {
							historyURL.add(redireccion);
							Log.d("SALA_WEB", "historyURL shouldOverrideUrlLoading anade" + url);
						}
					}
					super.onPageFinished(view, url);
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progreso.setVisibility(View.VISIBLE);
				}
			});

			// config is null only when the no-arg constructor ran without saved state. Then
			// nothing is loaded.
			if (config != null) {
				// Same Basic header as in the spotlogin branch. authorization stays empty only if
				// UTF-8 encoding throws, and the header is then left out.
				String usernameRandomPassword = ApplicationState.usuario.alias + ":"
						+ ApplicationState.usuario.pass;
				String authorization = "";
				try {
					authorization = "Basic "
							+ Base64.encodeToString((usernameRandomPassword.getBytes("UTF-8")),
									Base64.NO_WRAP);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (!authorization.equals("")) {
					map.put("Authorization", authorization);
				}
				map.put("NombreDeUsuario", ApplicationState.usuario.alias);
				// In URL mode, SIN_QR and URL_PRIVADA prefer urlPrivada unless it is "S/D", then
				// urlPublica. Every other QR type goes to urlPublica. Only the authenticated loads
				// are pushed to historyURL here.
				if (config.fichero.equals("S/D")) {
					if (config.tipoCodigoQR == Enumerados.TipoCodigoQR.SIN_QR
							|| config.tipoCodigoQR == Enumerados.TipoCodigoQR.URL_PRIVADA) {
						// SIN QR O QR DE URL PRIVADA

						if (!config.urlPrivada.equals("S/D")) {
							// SI HAY URL PRIVADA
							if (config.autenticarUrlPri) {
								historyURL.add(config.urlPrivada);
								webView.loadUrl(config.urlPrivada, map);
							} else {
								webView.loadUrl(config.urlPrivada);
							}
						} else {
							// NO HAY URL PRIVADA...VEMOS SI HAY URL PUBLICA
							if (config.autenticarUrlPub) {
								historyURL.add(config.urlPublica);
								webView.loadUrl(config.urlPublica, map);
							} else {
								webView.loadUrl(config.urlPublica);
							}
						}
					} else {
						// RESTO DE TIPOS DE QR: URL PUBLICA
						if (config.autenticarUrlPub) {
							historyURL.add(config.urlPublica);
							webView.loadUrl(config.urlPublica, map);
						} else {
							webView.loadUrl(config.urlPublica);
						}
					}
				} else {
					// In zip mode the download or cache check runs off the UI thread. It shows the
					// bundle in onPostExecute.
					cargaURL tarea = new cargaURL();
					tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			webView.requestFocus();
			webView.getSettings().setUserAgentString(
					"Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progress) {
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					Log.d("SALA_WEB", "jsalert");
					Log.d("SALA_WEB", "jsalert:" + message);
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public boolean onJsTimeout() {
					Log.d("SALA_WEB", "jstimeout");
					Log.d("SALA_WEB", "jsalert:jstimeout");
					return super.onJsTimeout();
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					try {
						super.onReceivedTitle(view, title);

						String errorWeb = getString(R.string.errorWeb);

						// creamos un array con las palabras que se buscaran en
						// el titulo para encontrar errores no capturados por
						// onErrorRecived
						final ArrayList<String> pnotfound = new ArrayList<String>(Arrays.asList("404", "503", "500",
								"401", "504", errorWeb, "Error"));

						Log.d("SALA_WEB", "TITULO WEB:" + title);

						for (int i = 0; i < pnotfound.size(); i++) {
							if (title.contains(pnotfound.get(i))) {

								hayError = true;

								String url = webView.getUrl();

								// comprobamos que no sea la pagina de error ya
								// existe
								if (!url.contains(URL_ERROR)) {
									// si la sala no usa fichero zip
									if (config.fichero.equals("S/D")) {

										webView.setVisibility(View.INVISIBLE);

										// borramos ultima url añadida con error
										// al array
										if (historyURL.size() > 1) {

											try {
												historyURL.remove(historyURL.size() - 1);
												webView.loadUrl(historyURL.get(historyURL.size() - 1));
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											webView.loadUrl(SalaHtmlFragment.URL_ERROR);
										}

										// activamos activity secundario que
										// info de error en sala
										Intent in = new Intent(getActivity(), ErrorWebviewSalaActivity.class);
										startActivityForResult(in, 0);

										webView.setVisibility(View.VISIBLE);

									} else {
										// si existe fichero zip
										int indice = config.fichero.lastIndexOf("/");
										String nombreFichero = config.fichero.substring(indice + 1).replace(".zip", "");
										File file = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreFichero);

										if (!file.exists()) {
											webView.loadUrl(URL_ERROR);
										} else {
											webView.loadUrl("file://" + Environment.getExternalStorageDirectory()
													+ GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero
													+ "/index.html?scene=error");
										}
									}
								}

								// Sends a non-fatal report with the URL, title and room id to the
								// crash reporter.
								Throwable e = new Throwable("error url:" + url + " titulo:" + title + " idsala:"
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

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("application/x-rar-compressed");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});

			// preparamos el receiver para recibir estado de disponibilidad red
			// de datos
			IntentFilter filters = new IntentFilter();
			filters.addAction(ACTION);
			getActivity().registerReceiver(wifiReceiver, filters);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onPause() {
		Log.d("SALA_WEB", "descargazip antes: " + String.valueOf(config.descargaZip));

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Reapplies the mode that the broadcast receiver may have changed while the fragment was
		// paused.
		webView.getSettings().setCacheMode(tipoCache);

		try {
			Log.d("SALA_WEB", "descargazip despues: " + String.valueOf(config.descargaZip));

			if (layoutcarga) {
				layoutCargando.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// recuperamos los parametros, porque el config es null
			config = new ConfiguracionDeSala();
			config.urlPublica = savedInstanceState.getString("urlPublica");
			config.autenticarUrlPub = savedInstanceState.getBoolean("autenticarUrlPub");
			config.urlPrivada = savedInstanceState.getString("urlPrivada");
			config.autenticarUrlPri = savedInstanceState.getBoolean("autenticarUrlPri");
			config.idSala = savedInstanceState.getLong("idSala");
			config.fichero = savedInstanceState.getString("fichero");
			config.descargaZip = savedInstanceState.getBoolean("descargaZip");
		}
	}

	/**
	 * Back navigation over historyURL. For [A, B, C], C is removed and B is loaded, giving [A, B]
	 * and true. With zero or one entries it returns false, so the caller can run its default back
	 * action.
	 */
	public boolean onKeyDown() {
		boolean evento = false;
		if (historyURL.size() > 1) {
			try {
				historyURL.remove(historyURL.size() - 1);
				webView.loadUrl(historyURL.get(historyURL.size() - 1));
				evento = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return evento;
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver cuando es destruido
		try {
			getActivity().unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// shutdownNow interrupts the worker blocked in a descargarZip read.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("urlPublica", config.urlPublica);
			outState.putBoolean("autenticarUrlPub", config.autenticarUrlPub);
			outState.putString("urlPrivada", config.urlPrivada);
			outState.putBoolean("autenticarUrlPri", config.autenticarUrlPri);
			outState.putString("fichero", config.fichero);
			outState.putLong("idSala", config.idSala);
			outState.putBoolean("descargaZip", config.descargaZip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hayError() {
		return this.hayError;
	}

	/**
	 * Only zip mode reloads, by starting a new cargaURL. In URL mode this only logs.
	 */
	public void reload() {
		if (!config.fichero.equals("S/D")) {
			cargaURL tarea = new cargaURL();
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		Log.d("SALA_WEB", "Recargando web...");
	}

	/**
	 * Returns true when a usable unpacked bundle exists after the download or cache check.
	 * onPostExecute uses that result to pick the bundle page or the error scene.
	 */
	private class cargaURL extends AsyncTask<Void, Void, Boolean> {

		private AnimationDrawable animacion;

		public cargaURL() {
		}

		/**
		 * Views are changed only through runOnUiThread because this runs on a worker. descargaZip
		 * forces a fresh download. Otherwise the download happens only when comprobarCache finds
		 * neither folder nor zip. Any exception leaves correcto false.
		 */
		protected Boolean doInBackground(Void... params) {
			boolean correcto = false;
			try {

				if (config.descargaZip) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							layoutCargando.setVisibility(View.VISIBLE);
						}
					});
					correcto = gestorDescarga(descargarZip(config.fichero));

				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							layoutCargando.setVisibility(View.VISIBLE);
						}
					});
					if (!comprobarCache(false)) {
						layoutcarga = true;
						correcto = gestorDescarga(descargarZip(config.fichero));
					} else {
						correcto = true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return correcto;
		}

		/**
		 * Runs on the UI thread before doInBackground. The layout's background must be an
		 * AnimationDrawable. It is kept so that onPostExecute can stop it.
		 */
		protected void onPreExecute() {
			animacion = (AnimationDrawable) rocketImage.getBackground();
			animacion.start();
		}

		protected void onPostExecute(Boolean mostrar) {
			layoutcarga = false;
			try {
				if (mostrar) {
					int indice = config.fichero.lastIndexOf("/");
					String nombreFichero = config.fichero.substring(indice + 1).replace(".zip", "");
					webView.loadUrl("file://" + Environment.getExternalStorageDirectory()
						+ GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero + "/index.html");
					historyURL.add("file://" + Environment.getExternalStorageDirectory()
							+ GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero + "/index.html");
					Log.d("SALA_WEB", "historyURL anadir" + historyURL.get(historyURL.size() - 1));
				} else {
					if (config.fichero.equals("S/D")) {
						webView.loadUrl(URL_ERROR);
					} else {
						int indice = config.fichero.lastIndexOf("/");
						String nombreFichero = config.fichero.substring(indice + 1).replace(".zip", "");
						webView.loadUrl("file://" + Environment.getExternalStorageDirectory()
							+ GestorFotosUsuarios.RUTA_RELATIVA + nombreFichero + "/index.html?scene=error");
					}
				}
			} catch (Exception e) {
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

	/**
	 * Same download decision as doInBackground, but run on the calling thread. reload() then
	 * starts cargaURL, which checks the cache again.
	 */
	public void reload2() {
		if (config.descargaZip) {
			gestorDescarga(descargarZip(config.fichero));
		} else {
			if (!comprobarCache(false)) {
				gestorDescarga(descargarZip(config.fichero));
			}
		}
		try {
			reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// devuelve false si error, true todo ok. muestra mensaje en pantalla
	// si la descarga falla
	private boolean gestorDescarga(boolean resDescarga) {
		try {
			if (!resDescarga) {
					Log.d("SALA_WEB", "Descargado fichero ERROR");
					if (!comprobarCache(true)) {
						// sin conexion, mensaje de error sin descarga
						Log.d("SALA_WEB", "NO HAY CACHE");
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.errorConexion),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						return false;
					} else {
						// trabajar en remoto pero con cache
						Log.d("SALA_WEB", "USANDO CACHE");
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.modoSinConexion),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						return true;
					}
			} else {
				// acualizamos bbdd local
				Log.d("SALA_WEB", "Descargado fichero OK");
				// idSala is a boxed Long, narrowed here to int for the database call.
				bd.setDescargadoOk(config.idSala.intValue());
				// si descarga correcta, descomprimimos el fichero
				int indice = config.fichero.lastIndexOf("/");
				String nombreFichero = config.fichero.substring(indice + 1);
				if (unzip(GestorFotosUsuarios.RUTA_CARPETA, nombreFichero)) {
					config.descargaZip = false;
					layoutcarga = false;
					return true;
				}

				config.descargaZip = false;
				layoutcarga = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return false;
	}

	// comprobamos si existe copia local
	private boolean comprobarCache(boolean falloDescarga) {
		Log.d("SALA_WEB", "Comprobando si disponemos de cache");

		int indice = config.fichero.lastIndexOf("/");
		String nombreZip = config.fichero.substring(indice + 1);
		String nombreCarpeta = nombreZip.replace(".zip", "");

		// comprobamos si ya existe cache (fichero descomprimido)
		File file = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreCarpeta);
		if (file.exists()) {
			Log.d("SALA_WEB", "existe fichero");
			return true;
		} else {
			Log.d("SALA_WEB", "no existe fichero");
			// comprobamos si hay zip
			File file1 = new File(GestorFotosUsuarios.RUTA_CARPETA + nombreZip);
			if (file1.exists()) {
				Log.d("SALA_WEB", "hay zip. descomprimir");
				return unzip(GestorFotosUsuarios.RUTA_CARPETA, nombreZip);
			} else {
				Log.d("SALA_WEB", "no existe zip");
				return false;
			}
		}
	}

	/**
	 * Returns false on any exception, including a read that exceeds the 30-second wait. Data is
	 * written to temp.zip in RUTA_DESCARGA and renamed to the last URL segment only after the loop
	 * finishes. For example, ".../x/sala7.zip" becomes "sala7.zip".
	 */
	private boolean descargarZip(String fileUrl) {

		try {
			Log.d("SALA_WEB", "Descargando fichero zip");

			URL url = new URL(fileUrl);
			URLConnection conexion = url.openConnection();
			// The 5-second limit applies to this connection. The data is read from the separate
			// stream opened by url.openStream().
			conexion.setConnectTimeout(5000);
			conexion.connect();

			// periodo recibo datos de 30 segundos
			InputStream input = new BufferedInputStream(url.openStream());

			int indice = fileUrl.lastIndexOf("/");
			String nombreFichero = fileUrl.substring(indice + 1);
			OutputStream output = null;
			try {

			int readByte = 1;
			// buffer de 512Kb
			final byte[] data = new byte[1024 * 512];

			// Each blocking read is submitted to the executor so that future.get can time it out.
			// data is reused for every read.
			Callable<Integer> readTask = new Callable<Integer>() {
				public Integer call() throws Exception {
					return input.read(data);
				};
			};

			output = new FileOutputStream(GestorFotosUsuarios.RUTA_DESCARGA + "temp.zip");

			// read returns -1 at end of stream, which ends the loop. Zero or more bytes are
			// written as they arrive.
			while (readByte >= 0) {
				Future<Integer> future = executor.submit(readTask);
				Integer result = future.get(30000, TimeUnit.MILLISECONDS);
				readByte = result;

				if (readByte >= 0)
					output.write(data, 0, readByte);
			}

			output.flush();

			output.close();
			input.close();
			} finally {
				if (output != null)
					output.close();
				input.close();
			}

			// renombramos el temporal con el nombre correcto del fichero
			File temp = new File(GestorFotosUsuarios.RUTA_DESCARGA + "temp.zip");
			temp.renameTo(new File(GestorFotosUsuarios.RUTA_DESCARGA + nombreFichero));

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	// descomprimir fichero ZIP
	private boolean unzip(String path, String zipname) {
		try {
			InputStream is = new FileInputStream(path + zipname);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			FileOutputStream fout = null;
			try {
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			final String nombreCarpeta = zipname.replace(".zip", "");
			// borramos previamente la carpeta si existe
			final File fmd1 = new File(path + nombreCarpeta);
			if (fmd1.exists())
				try {
					FileUtils.deleteDirectory(fmd1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			fmd1.mkdirs();
			// The separator is appended so that a base of "/x/salas" does not also accept
			// "/x/salas2/f".
			String rutaBase = new File(path).getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				// descartamos entradas que saldrian de la carpeta de destino
				if (!new File(path + filename).getCanonicalPath().startsWith(rutaBase)) {
					zis.closeEntry();
					continue;
				}
				// Directory entries only create folders. File entries are written relative to
				// path, so their parent folders must already exist.
				if (ze.isDirectory()) {
					File fmd = new File(path + filename);
					fmd.mkdirs();
					continue;
				}
				fout = new FileOutputStream(path + filename);
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.close();
				zis.closeEntry();
			}
			zis.close();
			} finally {
				if (fout != null)
					fout.close();
				zis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Lets another component change the WebView cache mode at runtime through ACTION broadcasts.
	 */
	public class WifiChangedReceiver extends BroadcastReceiver {

		@SuppressWarnings("unused")
		private Context context;

		@Override
		public void onReceive(Context context, Intent intent) {
			this.context = context;

			Bundle b = intent.getExtras();
			if (b != null) {
				tipoCache = b.getInt("modoCache", tipoCache);
				try {
					webView.getSettings().setCacheMode(tipoCache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
