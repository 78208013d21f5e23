package ru.drarero.SecretSEO;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

//экран отображения статьи

public class ArticleActivity extends SherlockActivity {
	
	private WebView webView;
	private Map<String, Object> map;
	private FavoritesSingleton favoritesSingleton; //синглтон избранного
	private int font; //размер шрифта
	private ProgressBar progressBar;
	private AdView adView;// реклама
	private LinearLayout AdLayout;//рекламный блок
	private String MY_AD_UNIT_ID;//ad id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_view);
		//получаем данные из ресурсов
		MY_AD_UNIT_ID =getResources().getString(R.string.MY_AD_UNIT_ID);
		//извлекаем размер шрифтаиз настроек
		 SharedPreferences sp = getSharedPreferences("com.drarero.Secret_SEO", MODE_PRIVATE);
		 font =sp.getInt(getString(R.string.FONT_SIZE), 2);
		 //извлекам элементы верстки
		 webView=(WebView)findViewById(R.id.webView1);
		 progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		 //получаем экземпляр класса избранного
		 favoritesSingleton=FavoritesSingleton.getInstance(this);
         //настраиваем webview
		 //получаем намерение
		 Intent intent=getIntent();
		 String action=intent.getAction();
		 // The extras must carry "map". Its "title", "link" and "description" are read as strings
		 // throughout this screen.
		 map=(Map<String, Object>) intent.getExtras().get("map");
		//разрешаем ява-скрипт
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		//разрешаем нажатие на кнопку "назад" и заголовок
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//устанавливаем шрифт  и заголовок
		getSupportActionBar().setTitle((CharSequence) map.get("title"));  
		// The stored value indexes WebSettings.TextSize.values(), which runs SMALLEST, SMALLER,
		// NORMAL, LARGER, LARGEST. It must be 0..4, and the default 2 selects NORMAL. Any other
		// stored number throws here.
		webView.getSettings().setTextSize(WebSettings.TextSize.values()[font]);
		//включаем плагины в зависимости от версии api
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
		webView.getSettings().setPluginsEnabled(true);
		}else{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//убиваем полоску загрузки когда страница отобразилась
				progressBar.setVisibility(ProgressBar.GONE);
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//если в результате парсинга обнаружено видео от ютуба, то активизируем приложение ютюб и смотрим 
				if(url.startsWith("vnd.youtube")){
					Uri uri=Uri.parse(url);
					Intent intent=new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		// With any other action nothing is loaded, so onPageFinished never runs and the progress
		// bar stays visible.
		if(action.equals("ru.drarero.SecretSEO.showArticle")){
				// "htmlLoaded" must be present as a Boolean, or unboxing fails. When true,
				// "htmlCode" already holds the parsed page, so no request is made.
				if((Boolean)map.get("htmlLoaded")){
					String name = (String) map.get("link");
					webView.loadDataWithBaseURL(name, (String) map.get("htmlCode"), "text/html", "utf-8", name);
				}else{
					String url = (String) map.get("link");
					GetDataTask getData = new GetDataTask();
					getData.execute(url);
				}
			}
			else if(action.equals("ru.drarero.SecretSEO.showOfflineArticle")){
				String name = (String) map.get("link");
				// Only the base URL gets "?dev=1" appended; the history URL stays the bare link.
				// Relative links in the stored html resolve against the link.
				webView.loadDataWithBaseURL(name+"?dev=1", (String) map.get("htmlCode"), "text/html", "utf-8", name);
			}
		//показываем рекламу
		AdLayout = (LinearLayout) findViewById(R.id.admobLayout);
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		AdLayout.addView(adView);
		// загружаем запрос
		AdRequest adRequest = new AdRequest();
		// добавляем тестовое устройство эмулятор
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		
	}
	//создание экшн бара
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("share").setIcon(R.drawable.abs__ic_menu_share_holo_dark)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			//обработка нажатия на кнопку "поделиться"
			public boolean onMenuItemClick(MenuItem item) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				//создаем намерение
				sharingIntent.setType("text/plain");
				//передаем заголовок
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, (String) map.get("title"));
				sharingIntent.putExtra(Intent.EXTRA_TITLE, (String) map.get("title"));
			    //передаем описание и ссылку
				sharingIntent.putExtra(Intent.EXTRA_TEXT, (String)map.get("description")+"\r\n"+ (String) map.get("link"));
				startActivity(Intent.createChooser(sharingIntent, "Поделиться с помощью:")); 
				return false;
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		//кнопка - добавленное в избранное
		menu.add("add").setIcon(R.drawable.star_full_white)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			//обработка нажатия кнока "добавить в избранное"
			public boolean onMenuItemClick(MenuItem item) {
				favoritesSingleton.addToData(map);
				Toast.makeText(ArticleActivity.this, "Добавлено в избранное!", Toast.LENGTH_SHORT).show();
				//перерисовываем меню	
				supportInvalidateOptionsMenu();
				return false;
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("remove").setIcon(R.drawable.star_border)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			//кнопка "удаление из избранного"
			public boolean onMenuItemClick(MenuItem item) {
				favoritesSingleton.delete((String) map.get("link"));
				Toast.makeText(ArticleActivity.this, "Удалено из избранного!", Toast.LENGTH_SHORT).show();
				//перерисовываем меню
				supportInvalidateOptionsMenu();
				return false;
			}
		})
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	/**
	 * The item indexes follow the add order in onCreateOptionsMenu: 0 is share, 1 is add, 2 is
	 * remove. Reordering those adds breaks this show/hide logic.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//перед отобраениме меню проверяем наличие элемента в избранном
		if(checkIsInFavorites()){
			//если он в избранном то убираем кнопку"добавить в избранное"
			menu.getItem(2).setVisible(true);
			menu.getItem(1).setVisible(false);
		}else{
			//иначе убираем "удалить из избранного"
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id=item.getItemId();
		switch (id) {
		//выходим из активити по нажатию иконки "app"
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	//проверяем наличие текущей статьи в избранном
	private boolean checkIsInFavorites() {
		// Favorites are keyed by "link", here and in delete.
		return favoritesSingleton.isExists((String) map.get("link"));
	}

	//вырезаем текст статьи из загруженной страницы
	private String editHtml(String htmlCode) {
		Intent intent=getIntent();
		String newS;
		if(intent.getStringExtra("startTag")==null){//если теги для парсинга не переданы, то используем стандартные
		// With the default markers at 500 and 9000, characters 500..8999 are kept, up to but not
		// including the advert marker.
		int startPoint = htmlCode.indexOf("<table class=\"entryTable\"");
		int endPoint = htmlCode.indexOf("yottos_advertise", startPoint);
		//если теги не найдены, используем границы текста
		if (startPoint==-1) startPoint=0;
		if (endPoint==-1) endPoint=htmlCode.length();
		//html получаем готовый для загрузке в webview
		newS = "<html>" + "<head></head>" + "<body>" + htmlCode.substring(startPoint, endPoint) + "</div>" + "</body>" + "</html>";
		}else{//иначе парсим с помощью тегов, переданных другим активити
			//получаем теги начал и конца
			String teg_start = intent.getStringExtra("startTag");
			String teg_end = intent.getStringExtra("endTag");
			//получаем индексы начала и конца оставляемого текста
			int start =htmlCode.indexOf(teg_start);
			int end =htmlCode.indexOf(teg_end, start);
			//если теги не найдены, используем граниы текста; конец ищем после начала
			if (start==-1) start=0;
			if (end==-1) end=htmlCode.length();
           //получаем заголовок
			int headStart = htmlCode.indexOf("<head>");
			int headEnd = htmlCode.indexOf("</head>");
			// hd covers "<head>" up to but not including "</head>". If there is no head, or the
			// end comes before the start, only "<head>" is used.
			String hd = (headStart==-1 || headEnd<headStart) ? "<head>" : htmlCode.substring(headStart, headEnd); 
			//сами парсим хтмл
			newS ="<html>"+hd+"<body>" +htmlCode.substring(start, end)+"</div>"+"</body>"+"</html>";
			
			}
		return GetHtmlText.getReplacementHtmlText(newS);
	}

	@Override
	public void onResume() {
		super.onResume();
		//проверяем наличие доступа к сети и в зависимости от этого - показываем блок рекламы или убираем его
		if(SecretSeo.isOnline()){
			AdLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			AdLayout.setVisibility(LinearLayout.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	class GetDataTask extends AsyncTask<String, String, String> {

		/**
		 * Starts as "" so a failed request hands editHtml an empty string, never null.
		 */
		String response = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			try {
				ResponseHandler<String> handler = new BasicResponseHandler();
				response = httpClient.execute(httpGet, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// For an empty result, every indexOf gives -1, so the range becomes 0..0. The page
			// then loads with an empty body and is not marked as loaded.
			String newS = editHtml(result);
			//загрузка в вебвью
			webView.loadDataWithBaseURL((String) map.get("link"), newS, "text/html", "utf-8",
					(String) map.get("link"));
			//запоминаем результат в структуре, если страница получена
			if (!result.isEmpty()) {
				map.put("htmlCode", newS);
				//сигнализируем о том, что страница получена
				map.put("htmlLoaded", true);
			}
		}
	}

}
