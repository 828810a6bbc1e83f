package util;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.GeoTweet;
import elbeTia.Usuario;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import imagenes.GestorFotosUsuarios;

import java.io.File;
import java.util.ArrayList;

import twitter4j.GeoLocation;
import twitter4j.IDs;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class OperacionesTwitter {
	
		final String
		// Ruta de la memoria externa donde se guardan las imagenes de los comentarios de los usuarios
		rutaImagenes = "sdcard/SpotLinker/";
	// Twitter
	private Twitter twitter;
	
	// Api key de twitpic
	private String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";

	/**
	 * Constructor por defecto sin autentificacion
	 */
	public OperacionesTwitter() {
		// No consumer key or access token is set, so only calls that need no user authentication
		// can work with this instance.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUseSSL(true);
		twitter = new TwitterFactory(cb.build()).getInstance();
	}

	private Activity aa;
	/**
	 * Constructor con autentificacion a partir de la actividad
	 * 
	 * @param actividad
	 */
	public OperacionesTwitter(Activity actividad) {
		aa = actividad;
		Bbdd bd = new Bbdd(aa);
		// The access tokens come from the stored record of the user held in ApplicationState.
		Usuario usuario = bd.getUsuario(ApplicationState.usuario.idUsuario.intValue());
		AccessToken accessToken = new AccessToken(usuario.token, usuario.secretToken);
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUseSSL(true);
		twitter = new TwitterFactory(cb.build()).getInstance();

		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(accessToken);
	}

	/**
	 * Constructor con autentificacion a partir de los tokens dados
	 * 
	 * @param actividad
	 * @param token
	 * @param secretToken
	 */
	public OperacionesTwitter(Activity actividad, String token, String secretToken) {
		aa = actividad;
		AccessToken accessToken = new AccessToken(token, secretToken);
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setUseSSL(true);
		twitter = new TwitterFactory(cb.build()).getInstance();

		twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(accessToken);
	}

	/**
	 * Para comenzar a seguir a un usuario en twitter
	 * @param nombre
	 */
	public void seguidorTwitter(final String nombre){
		try {
			// Toasts are posted through runOnUiThread, so this may run off the UI thread, but aa
			// must be set, which the no-argument constructor never does.
			twitter.createFriendship(nombre);
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(),aa.getString(R.string.okSeguidorTw,nombre), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					}
				});
			} 
		catch (final TwitterException e) {
			Log.e("SPOTLINKER", "Error, twitter seguidor:", e);
			final String mensaje = e.getErrorMessage();
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(),aa.getString(R.string.errorTw,mensaje), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					}
				});
			e.printStackTrace();
			}
		}
	
	/**
	 * @return datos del usuario actual
	 */
	public User importarDatosTw(Activity actividad){
		User user=null;
		try {
			// Needs an authenticated client to resolve the current id; null is returned when the
			// request fails.
			user = twitter.showUser(twitter.getId());
			actividad.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast =Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.tweetEnviado), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					}
				});
			} 
		catch (final TwitterException e) {
			Log.e("SPOTLINKER", "Error, twitter en redes sociales:", e);
			actividad.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.errorTweet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					}
				});
			e.printStackTrace();
			}
		return user;
		}
	
	/**
	 * Constructor para mandar el tweet
	 * 
	 * @param imagen
	 * @param frase
	 * @param at
	 * @param ats
	 * @param actividad
	 */
	public OperacionesTwitter(String imagen, String frase, String at, String ats, Activity actividad) {
		// Descargamos la imagen del usuario en el gestor de fotos
		GestorFotosUsuarios gf = new GestorFotosUsuarios();
		// Nombre de la iamgen con la que guardamos el usuario en la bbdd
		gf.getImagenComentario(imagen);
		// El archivo ya descargado
		File mfoto = new File(rutaImagenes + imagen);
		// El procedimiento de twitter para la imagen
		try {
			// The picture is uploaded first, with the given tokens and an empty caption; if the
			// upload throws, no tweet is sent.
			String URL = upload_twic_pic(mfoto, at, ats, "");
			// Caps the phrase at 100 characters plus "...", leaving room for the space and picture
			// URL appended below; a 150-character phrase becomes 103 characters.
			if (frase.length() > 100) {
				frase = frase.substring(0, 100) + "...";
			}
			String texto = frase + " " + URL;

			// The activity and client are set only after the upload but before enviarTweet, which
			// needs both for the update and its toast.
			aa = actividad;
			AccessToken accessToken = new AccessToken(at,ats);
			
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setUseSSL(true);
			twitter = new TwitterFactory(cb.build()).getInstance();

			twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(accessToken);
			
			enviarTweet(texto);

		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Método para obtener los tweets recientes en un radio (km) alrededor de unas coordenadas
	 * @param latitud
	 * @param longitud
	 * @param radio
	 * @return
	 */
	public ArrayList<GeoTweet> geoTweet(Double latitud, Double longitud, Double radio) {
		ArrayList<GeoTweet> lTweet = new ArrayList<GeoTweet>();
		GeoTweet t = null;
		try {
			// Objeto query para buscar tweets
			Query coordenadas = new Query();
			// The radius is read in kilometres, and only the first page of matching tweets is
			// returned.
			coordenadas.geoCode(new GeoLocation(latitud,longitud), radio, "km");
			// Asks for the newest tweets rather than the most popular ones.
			coordenadas.resultType("recent");
			QueryResult resultado = twitter.search(coordenadas);
			for (Status tweet : resultado.getTweets()) {
				t = new GeoTweet(tweet);
				lTweet.add(t);
			}
		} catch (TwitterException e) {
		}
		// Any search failure yields an empty list, the same result as no tweets found.
		return lTweet;
	}
	
	/**
	 * Envio del tweet
	 * 
	 * @param frase
	 * @return
	 */
	public boolean enviarTweet(final String frase) {
		boolean correcto = false;
		try {
			// The method returns true only when updateStatus returns without throwing.
			twitter.updateStatus(frase);
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.tweetEnviado), 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			correcto = true;
		} catch (final TwitterException e) {
			Log.e("SPOTLINKER", "Error, twitter en redes sociales:", e);
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.errorTweet)+":"+e.getErrorMessage(), 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			e.printStackTrace();
		}
		return correcto;
	}

	public boolean enviarTweetGeolocalizado(String frase,double longitud, double latitud ) {
		boolean correcto = false;
		try {
			// GeoLocation takes latitude first, while this method receives longitude first; keep
			// the order here when changing the signature.
			GeoLocation geo = new GeoLocation(latitud,longitud);
			StatusUpdate s = new StatusUpdate(frase);
			s.setDisplayCoordinates(true);
			s.setLocation(geo);
			twitter.updateStatus(s);
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.tweetEnviado), 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			correcto = true;
		} catch (TwitterException e) {
			Log.e("SPOTLINKER", "Error, twitter en redes sociales:", e);
			aa.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(aa.getApplicationContext(), aa.getString(R.string.errorTweet), 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			e.printStackTrace();
		}
		return correcto;

	}

	public ArrayList<User> siguiendo() {
		ArrayList<User> lsiguiendo = new ArrayList<User>();
		
		try {
			// Con el cursor -1 consigo la primera página de usuarios a los que sigue
			long idu=-1;
			IDs ids = twitter.getFriendsIDs(idu);
			
			// Creo array con los ids de los usuarios seguidos
			long[] lids = ids.getIDs();
			// Para cada usuario, voy creando un objeto User
			for (int i = 0; i < lids.length; i++) {
				// One showUser request per followed id, so cost grows with the list; any exception
				// ends the loop and returns the users fetched so far.
				User u = twitter.showUser(lids[i]);
				// Lo introduzco en el array que tengo preparado a devolver
				lsiguiendo.add(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lsiguiendo;
	}

	/**
	 * Sube la imagen a twitpic y devuelve su url
	 * 
	 * @param file
	 * @param token
	 * @param token_secret
	 * @param frase
	 * @return
	 * @throws TwitterException
	 */
	public String upload_twic_pic(File file, String token, String token_secret, String frase)
			throws TwitterException {
		String url = null;
		// A null file returns null without contacting the image service.
		if (file != null) {
			// Builds its own configuration from the given tokens instead of using the class
			// client, so it works before twitter is set.
			Configuration conf = new ConfigurationBuilder().setMediaProviderAPIKey(TWITPIC_API_KEY).setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
					.setOAuthAccessToken(token).setOAuthAccessTokenSecret(token_secret).build();
			ImageUploadFactory factory = new ImageUploadFactory(conf);
			ImageUpload upload = factory.getInstance(MediaProvider.TWITPIC);
			url = upload.upload(file, frase);
		}
		return url;
	}
	
}
