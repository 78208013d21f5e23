package ru.drarero.SecretSEO;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//класс для экрана избранное
public class FavoritesActivity extends SherlockActivity {
	//ключи списка
	final String ATTRIBUTE_HEADER = "title";
	final String ATTRIBUTE_TEXT = "description";
	final String ATTRIBUTE_IMAGE = "image";
	final String ATTRIBUTE_DATE = "pubDate";
	final String ATTRIBUTE_BOX = "box";

	final String LOG_TAG = "MY_TAG";
    //ссылка на списокb с избранным в классе - синглтоне
	private ArrayList<Map<String, Object>> data;
	//флаг разрешения удаления - его проверяет экшнбар
	private Boolean enableDelete = false;
	//наличие полей выбора
	private Boolean editMode = false;
	//объект отображения изображения
	private ImageLoader imageLoader;
	//кастомный адаптер списка
	private SimpleAdapter sAdapter;
	//ссылка на фрагмент списка
	private ListView listView;
	//лэйаут, показываемый при пустом списке
	private RelativeLayout emptyLayout;
	private ActionMode mMode;
	private LinearLayout AdLayout;
	private AdView adView;
	private String MY_AD_UNIT_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two);
		setTitle(R.string.favorites);
		//получаем id рекламы из ресурсов
		MY_AD_UNIT_ID =getResources().getString(R.string.MY_AD_UNIT_ID);
		//получаем список избранное
		data = FavoritesSingleton.getInstance(this).data;
		//массив данных
		String from[] = { ATTRIBUTE_TEXT, ATTRIBUTE_HEADER, ATTRIBUTE_DATE,
				ATTRIBUTE_IMAGE, ATTRIBUTE_BOX, ATTRIBUTE_BOX };
		//массив виджетов
		int to[] = { R.id.tvText, R.id.tvHeader, R.id.tvDate, R.id.ivImg,
				R.id.cbLayout,R.id.cBox };
		//кастомный адаптер на основе SimpleAdapter
		sAdapter = new SimpleAdapter(this, data, R.layout.item, from, to);
		listView = (ListView) findViewById(R.id.listView1);
		//устанавливаем многократный выбор из списка
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		//получаем лэйаут пустого списка
		emptyLayout = (RelativeLayout) findViewById(R.id.EmptyLayout);
		//создаем вьюбиндер для картинки
		SimpleAdapterImageViewBinder binder = new SimpleAdapterImageViewBinder();
		// "box" is mapped twice: to cbLayout for visibility and to cBox for checked state. The
		// binder handles each case.
		sAdapter.setViewBinder(binder);
		//устанавливаем адаптер для списка
		listView.setAdapter(sAdapter);
		//обработчик выбора элемента списка
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//если не активен экшн бар
				if(mMode==null){
				//запускаем просмотр оффлайн статьи
				Intent intent = new Intent("ru.drarero.SecretSEO.showOfflineArticle");
				// The cast requires entries to be HashMap. The showOfflineArticle screen reads
				// "link" and "htmlCode" from this map.
				intent.putExtra("map", (HashMap<String, Object>) data.get(position));
				startActivity(intent);
				}else{//иначе выделяем нажатый элемент списка
					listView.setSelection(position);
				}
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AdLayout = (LinearLayout) findViewById(R.id.admobLayout);
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		AdLayout.addView(adView);
		// загружаем запрос
		AdRequest adRequest = new AdRequest();
		// добавляем тестовое устройство эмулятор
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);

	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	//создание экшн бара
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("ActionModeOn").setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	//обработчик меню экшн бара
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//по нажатию на иконку - закрываем окно
		case android.R.id.home:
			finish();
		break;
		//активируем экшн бар
		default://при нажжатии на многоточие
			//показываем поля для выбора списка
			editMode=true;
			// Every item except home enters action mode. The only one added is the overflow item.
			mMode=startActionMode(new AnActionModeOfEpicProportions());
			break;
		}
		return true;
	}

	//если нажата кнопка корзина
	private void deleteFavorites(){
		//перебираем все элементы
		for(int i=0; data.size()!=i;){
			//если напротив элемента стоит флажок
			if((Boolean) data.get(i).get("box")){
				//удаляем
				data.remove(i);
				//вновь перебираем элементы с самого начала (иначе глюки)
				i=0;
			}
			else{
				//переходим к следующему
				i++;
			}
		}
		//перезагрузка адаптера
		sAdapter.notifyDataSetChanged();
		//проверка условий
		checkCondition(false);
	}
	
	//описание класса - экшн бара
	private class AnActionModeOfEpicProportions implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			//добавление двух кнопок - выбрана/отмена
			menu.add("delete_true").setIcon(R.drawable.basket_white)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				//удаление при нажатии выбранной корзинки
				public boolean onMenuItemClick(MenuItem item) {
					// data is the singleton's list itself, so removals change the favorites
					// directly. After each removal the scan restarts at 0: checked [a, b] plus
					// unchecked c removes a, then b, leaving [c]. The recount that follows then
					// greys the trash.
					deleteFavorites();
					return false;
				}
			}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// The grey trash has no listener, so tapping it does nothing.
			menu.add("delete_false").setIcon(R.drawable.basket_grey).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			//перерисовываем список
			sAdapter.notifyDataSetChanged();
			//показываем только активную или неактивную корзину
			if (enableDelete){
				// Index 0 is the active trash and 1 the grey one, in add order.
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(false);
			}
			else{
				menu.getItem(1).setVisible(true);
				menu.getItem(0).setVisible(false);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			//экшн бар закрыт
			mMode=null;
			//убираем поля выбора
			editMode=false;
			//перерисовка списка
			sAdapter.notifyDataSetChanged();
			//проверка на наличие элементов в списке
			if(data.size()==0){
				emptyLayout.setVisibility(RelativeLayout.VISIBLE);
			}else{
				emptyLayout.setVisibility(RelativeLayout.GONE);
			}
		}
	}

	//проверка условий удаления
	private void checkCondition( Boolean b){
		//если чекбокс снят - считаем оставшиеся отмеченные элементы
		if(!b){
			// Unchecking one box may still leave others checked, so the boxes are recounted. Every
			// entry must carry a Boolean "box", or unboxing throws.
			int i=0;
			for(Map<String, Object> elem : data){
				if((Boolean) elem.get("box"))
					i++;
			}
			if(i==0){
				enableDelete=false;
			}else{
				enableDelete=true;
			}
			//принудительный вызов обработчика подготовки экшн бара
			mMode.invalidate();
		}else{
			//если чекбокс поставлен
			enableDelete=true;
			mMode.invalidate();
		}

	}

	class SimpleAdapterImageViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object elementData,
				String textRepresentation) {
			switch (view.getId()) {
			// Returning true without setting anything leaves the image untouched by SimpleAdapter.
			case R.id.ivImg:
			break;
			//если чекбокс, то привязываем слушатель событий для принятия решения об удалении элементов
			case R.id.cBox:
				CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try{
						// The position is taken from the view because rows are recycled. Any
						// exception is swallowed, including when mMode is null outside action
						// mode.
						int position = listView.getPositionForView(buttonView);
						data.get(position).put("box", isChecked);
						checkCondition(isChecked);
						}catch (Exception e) {	}
					}
				};
				((CompoundButton) view).setOnCheckedChangeListener(myCheckChangList);
				//состояние чекбокса выставляет сам адаптер
				return false;
			//делаем видимыми чекбоксы в списке, если включен эдит
			case R.id.cbLayout:
				// Visibility follows editMode and is refreshed by notifyDataSetChanged in
				// onPrepareActionMode and onDestroyActionMode.
				if(editMode){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
				break;
			default:
				// False lets SimpleAdapter bind the text fields itself.
				return false;
			}
			return true;
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	if(SecretSeo.isOnline()){
			AdLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			AdLayout.setVisibility(LinearLayout.GONE);
		}
        	// Refreshed on return, since the list may have changed while another screen was in
        	// front.
        	sAdapter.notifyDataSetChanged();
    	if(data.size()==0){
			emptyLayout.setVisibility(RelativeLayout.VISIBLE);
		}else{
			emptyLayout.setVisibility(RelativeLayout.GONE);
		}
    }
	
}
