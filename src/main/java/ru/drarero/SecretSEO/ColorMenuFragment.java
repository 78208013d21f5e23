package ru.drarero.SecretSEO;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

//фрагмент со списком разделов меню
public class ColorMenuFragment extends ListFragment {

	// названия категорий спиcка
	private String[] groups;
	// ссылки на ленты для парсинга
	private String[] LINKS;
	// теги начала статьи для парсинга
	private String[] PARSE_START_TAGS;
	//теги конца статьи
	private String[] PARSE_END_TAGS;
	//последняя нажатая кнопка из списка разделов
	private int lastCheckedId;
	//фрагменты списка разделов
	private Fragment[] contentFragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //подгружаем ресурсы
		groups = getResources().getStringArray(R.array.group_names);
		LINKS = getResources().getStringArray(R.array.links);
		PARSE_START_TAGS = getResources().getStringArray(
				R.array.PARSE_START_TAGS);
		PARSE_END_TAGS = getResources()
				.getStringArray(R.array.PARSE_END_TAGS);
		//создаем массив фрагментов раздело(страниц с соответствующим типом загруженных данных)
		 contentFragments = new Fragment[groups.length];
		//пользовательский адаптер для ListFragment.
		SampleAdapter sAdapter = new SampleAdapter(getActivity());
		//заполняем адаптер
		for (int i = 0; i < groups.length; i++) {
			// Section rows come first, in groups order, and the two fixed rows follow.
			// onListItemClick relies on this order.
			sAdapter.add(new SampleItem(groups[i], R.drawable.ic_dot));
			// There is one fragment per group, taken by index. LINKS must have at least
			// groups.length entries.
			contentFragments[i] = new ListTemplate(getActivity(),
					LINKS[i], true, PARSE_START_TAGS[0],
					PARSE_END_TAGS[0]);
		}
		//пункты категорий меню
		//настройки
		sAdapter.add(new SampleItem("Настройки", android.R.drawable.ic_menu_preferences));
		//инфо
		sAdapter.add(new SampleItem("Инфо", android.R.drawable.ic_menu_info_details));
		//загрузка первого фрагмента из списка; при пересоздании активити показан сохраненный фрагмент
		if (savedInstanceState == null)
			switchFragment(contentFragments[0]);
		  //устанавливаем сконструированный адаптер для списка
		 setListAdapter(sAdapter);
		//загружаем кэш и данные из избранного
		loadFavoritesAndCache();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	//сохранение кэша загруженных данных
	public void saveFavoritesAndCache() {
		//временная структура, содержит кэши данных от фрагментов
		ArrayList<ArrayList<Map<String, Object>>> str = new ArrayList<ArrayList<Map<String, Object>>>();
		//добавление данных в временную структуру
		for (int i = 0; i < groups.length; i++)
			str.add(((ListTemplate) contentFragments[i]).getData());
		//сохранение загруженных данных во все кэширующие файлы
		FavoritesSingleton.getInstance(getActivity()).writeCache(str);
		//сохранение данных из избранного в кэширующий файл
		FavoritesSingleton.getInstance(getActivity()).writeFavorites();
	}

	//втягиваем в активити сохраненные ранее кэши и данные из избранного
	public void loadFavoritesAndCache() {
		//структура для получения кэша
		ArrayList<ArrayList<Map<String, Object>>> str = FavoritesSingleton.getInstance(getActivity()).readCache();
		//проверяем наличие кэша и размер
		if(str==null || str.size()!=groups.length){
			//если кэш не существует или не актуален, то первый фрагмент должен 
			//в обязательном порядке загрузить данные из сети (флаг needToUpdate)
			((ListTemplate) contentFragments[0]).needToUpdate=true;
		}else{
			//иначе кэш есть и используем его данные
		for (int i = 0; i < groups.length; i++)
			((ListTemplate) contentFragments[i]).setData(str.get(i));
		}
	}
	//обработчик нажатия на фрагмент списка
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		boolean fl=false;
		Fragment newContent = null;
		//меняем цвет фона у нажатой кнопки
		v.setBackgroundColor(getResources().getColor(R.color.item_selected));
		//перекрашиваем обратно предыдущую кнопку, если она на экране (виды строк считаются от первой видимой)
		View last = lv.getChildAt(lastCheckedId - lv.getFirstVisiblePosition());
		if (lastCheckedId != position && last != null)
			last.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		//запоминаем последнюю нажатую кнопку
		lastCheckedId=position;
		//обработчик всех пунктов меню в списке категорий
		switch (position) {
		// Positions 0..6 are the sections, which assumes seven groups, while 7 is settings and 8
		// is info. Changing the number of groups shifts the fixed rows, so these case numbers must
		// change with it. lastCheckedId starts at 0, matching the first section shown in onCreate.
		case 0://0...номер фрагмента
			fl=true;
			((MainActivity) getActivity()).setName(groups[0]);
			newContent = contentFragments[0];
			break;
		case 1:
			fl=true;
			((MainActivity) getActivity()).setName(groups[1]);
			newContent = contentFragments[1];
			break;
		case 2:
			fl=true;
			((MainActivity) getActivity()).setName(groups[2]);
			newContent = contentFragments[2];
			break;
		case 3:
			fl=true;
			((MainActivity) getActivity()).setName(groups[3]);
			newContent = contentFragments[3];
			break;
		case 4:
			fl=true;
			((MainActivity) getActivity()).setName(groups[4]);
			newContent = contentFragments[4];
			break;
		case 5:
			fl=true;
			((MainActivity) getActivity()).setName(groups[5]);
			newContent = contentFragments[5];
			break;
		case 6:
			fl=true;
			((MainActivity) getActivity()).setName(groups[6]);
			newContent = contentFragments[6];
			break;
		case 7:
			//запускаем настройки
			startActivity(new Intent().setClass(getActivity(), Preference.class));
			// Settings opens its own activity, and fl stays false so the shown content is not
			// replaced.
			break;
		case 8:
			//показываем инфо страницу
			fl=true;
			newContent= new InfoFragment();
			break;
		}
		//переключение фрагмента
		if (fl)
			switchFragment(newContent);
	}

	//показываем фрагмент
	private void switchFragment(Fragment fragment) {
		// With any other host activity, nothing is switched.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}
	//вызываем метод сохранения кэша для всех категорий
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is written only here. The list order equals the groups order, which
		// loadFavoritesAndCache relies on when it restores by index and checks size against
		// groups.length.
		saveFavoritesAndCache();
	}
	
	//простая структура с двумя полями для адаптера
	private class SampleItem {
		public String tag;
		public int iconRes;
		public SampleItem(String tag, int iconRes) {
			this.tag = tag; 
			this.iconRes = iconRes;
		}
	}
	
	//пользовательский адаптер на основе ArrayAdapter
	public class SampleAdapter extends ArrayAdapter<SampleItem>{

			public SampleAdapter(Context context) {
				// Resource id 0 is never used, because getView inflates R.layout.row itself.
				super(context, 0);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//при вызове инфлейтера создает собственный вид строки списка(спискфрагмента), который 
				//состоит из иконки и текстового поля
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
				}
				//вид другой строки мог остаться окрашенным
				if (position != lastCheckedId)
					convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				//получаем экзепляр картинки на строке
				ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
				//задаем иконку для объекта в адаптере
				icon.setImageResource(getItem(position).iconRes);
				//получаем текстовое поле
				TextView title = (TextView) convertView.findViewById(R.id.row_title);
				//задаем текст на поле в соответствии с указанным адаптером
				title.setText(getItem(position).tag);
				return convertView;
			}
		}
}
