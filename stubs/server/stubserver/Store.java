// Stand-in for the app's server data: the seeded store plus everything the calls change.
package stubserver;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static class Country {
		public final String id, name, iconId;
		public final boolean hasRegions;
		Country(String id, String name, boolean hasRegions) {
			this.id = id; this.name = name; this.hasRegions = hasRegions; iconId = "c" + id;
		}
	}

	public static class Region {
		public final String countryId, name, townId;
		Region(String countryId, String name, String townId) {
			this.countryId = countryId; this.name = name; this.townId = townId;
		}
	}

	public static class Town {
		public final String id, countryId, name, iconId;
		Town(String id, String countryId, String name) {
			this.id = id; this.countryId = countryId; this.name = name; iconId = "t" + id;
		}
	}

	public static class Branch {
		public final String id, parentId, name, iconId;
		Branch(String id, String parentId, String name) {
			this.id = id; this.parentId = parentId; this.name = name; iconId = "b" + id;
		}
	}

	public static class Address {
		public final String companyId, title, text, phone, lat, lon;
		public String scheme;
		Address(String companyId, String title, String text, String phone, String lat, String lon) {
			this.companyId = companyId; this.title = title; this.text = text; this.phone = phone; this.lat = lat; this.lon = lon;
		}
	}

	public static class Company {
		public final String id, name, townId, phone, desc, iconId;
		/** Opening hours from Monday to Sunday, e.g. "09:00–21:00"; null is a day off. */
		public final String[] week;
		public final List<String> branches = new ArrayList<>(), photos = new ArrayList<>(), filters = new ArrayList<>();
		public final List<Address> addresses = new ArrayList<>();
		/** {service, price} */
		public final List<String[]> services = new ArrayList<>();
		public boolean cinema;
		Company(String id, String name, String townId, String phone, String desc, String[] week) {
			this.id = id; this.name = name; this.townId = townId; this.phone = phone; this.desc = desc; this.week = week;
			iconId = "l" + id;
		}
	}

	public static class Review {
		public final String companyId, author, text;
		public final float mark;
		public final long time;
		Review(String companyId, String author, float mark, long time, String text) {
			this.companyId = companyId; this.author = author; this.mark = mark; this.time = time; this.text = text;
		}
	}

	public static class Section {
		public final String id, name;
		Section(String id, String name) { this.id = id; this.name = name; }
	}

	public static class Offer {
		public final String companyId, sectionId, text;
		Offer(String companyId, String sectionId, String text) {
			this.companyId = companyId; this.sectionId = sectionId; this.text = text;
		}
	}

	public static class Film {
		public final String id, title, info, desc, iconId;
		Film(String id, String title, String info, String desc) {
			this.id = id; this.title = title; this.info = info; this.desc = desc; iconId = "f" + id;
		}
	}

	/** A session of a film in a cinema (a cinema company's id) on day 0 (today) to 2, at "HH:MM". */
	public static class Show {
		public final String filmId, cinemaId, time;
		public final int day;
		Show(String filmId, String cinemaId, int day, String time) {
			this.filmId = filmId; this.cinemaId = cinemaId; this.day = day; this.time = time;
		}
	}

	/** A job offer: type "1" an employer's vacancy, "2" a job seeker's CV. */
	public static class Job {
		public final String id, type, sectionId, title, text, details, phone, ownerId;
		Job(String id, String type, String sectionId, String title, String text, String details, String phone, String ownerId) {
			this.id = id; this.type = type; this.sectionId = sectionId; this.title = title; this.text = text;
			this.details = details; this.phone = phone; this.ownerId = ownerId;
		}
	}

	public static class User {
		public final String id;
		public String email, password, name, surname = "", nickname = "", phone = "", sex = "1", birthdate, photoId, countryId = "1";
		public final Set<String> friends = new LinkedHashSet<>();
		/** Ids of users who asked to become this user's friends. */
		public final Set<String> requests = new LinkedHashSet<>();
		User(String id, String email, String password, String name) {
			this.id = id; this.email = email; this.password = password; this.name = name; photoId = "u" + id;
		}
		public String fullName() {
			return (name + " " + surname).trim();
		}
	}

	public static class Message {
		public final String from, to, text;
		public final long time;
		public boolean read;
		Message(String from, String to, long time, String text, boolean read) {
			this.from = from; this.to = to; this.time = time; this.text = text; this.read = read;
		}
	}

	public final Map<String, Country> countries = new LinkedHashMap<>();
	public final List<Region> regions = new ArrayList<>();
	public final Map<String, Town> towns = new LinkedHashMap<>();
	public final Map<String, Branch> branches = new LinkedHashMap<>();
	public final Map<String, Company> companies = new LinkedHashMap<>();
	public final List<Review> reviews = new ArrayList<>();
	public final Map<String, Section> offerSections = new LinkedHashMap<>();
	public final List<Offer> offers = new ArrayList<>();
	public final Map<String, Film> films = new LinkedHashMap<>();
	public final List<Show> shows = new ArrayList<>();
	public final Map<String, Section> jobSections = new LinkedHashMap<>();
	public final Map<String, Job> jobs = new LinkedHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	/** The bottom buttons of home and branch screens: {caption, ref}. */
	public final List<String[]> bottomButtons = new ArrayList<>();
	/** devID → id of the logged-in user. */
	public final Map<String, String> sessions = new HashMap<>();
	/** captcha id → its digits. */
	public final Map<String, String> captchas = new HashMap<>();
	/** Uploaded pictures by id; every other picture id is drawn from the id. */
	public final Map<String, BufferedImage> pictures = new HashMap<>();
	/** The newest app version; the system answer reports an update for older ones. */
	public int latestVersion;
	int nextId;

	Store() {
		seed();
	}

	String newId() {
		return Integer.toString(nextId++);
	}

	public User userByEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	synchronized void seed() {
		countries.clear(); regions.clear(); towns.clear(); branches.clear(); companies.clear(); reviews.clear();
		offerSections.clear(); offers.clear(); films.clear(); shows.clear(); jobSections.clear(); jobs.clear();
		users.clear(); messages.clear(); bottomButtons.clear(); sessions.clear(); captchas.clear(); pictures.clear();
		latestVersion = 1;
		nextId = 100;
		long now = System.currentTimeMillis() / 1000, day = 86400;

		country("1", "Россия", true);
		country("2", "Беларусь", false);
		town("1", "1", "Москва");
		town("2", "1", "Санкт-Петербург");
		town("3", "1", "Тверь");
		town("4", "2", "Минск");
		town("5", "2", "Гомель");
		regions.add(new Region("1", "Москва и Московская область", "1"));
		regions.add(new Region("1", "Санкт-Петербург и Ленинградская область", "2"));
		regions.add(new Region("1", "Тверская область", "3"));

		branch("1", "0", "Где поесть");
		branch("11", "1", "Кафе и кофейни");
		branch("12", "1", "Рестораны");
		branch("13", "1", "Доставка еды");
		branch("2", "0", "Финансы");
		branch("21", "2", "Банки");
		branch("22", "2", "Обмен валют");
		branch("3", "0", "Красота и здоровье");
		branch("31", "3", "Салоны красоты");
		branch("32", "3", "Аптеки");
		branch("4", "0", "Развлечения");
		branch("41", "4", "Кинотеатры");
		branch("5", "0", "Такси");

		String[] daily = {"08:00–22:00", "08:00–22:00", "08:00–22:00", "08:00–22:00", "08:00–23:00", "10:00–23:00", "10:00–21:00"};
		String[] weekdays = {"09:00–20:00", "09:00–20:00", "09:00–20:00", "09:00–20:00", "09:00–20:00", "10:00–16:00", null};
		String[] allDay = {"круглосуточно", "круглосуточно", "круглосуточно", "круглосуточно", "круглосуточно", "круглосуточно", "круглосуточно"};

		Company c = company("1", "Кофейня «Зерно»", "1", "84951110001", "Сеть кофеен со свежей обжаркой, домашними десертами и завтраками весь день.", daily, "11");
		c.photos.add("p1"); c.photos.add("p2"); c.photos.add("p3");
		c.addresses.add(new Address("1", "Кофейня «Зерно» на Тверской", "ул. Тверская, 12<br>ежедневно с 8:00", "t:84951110001:Тверская", "55.7634", "37.6066"));
		c.addresses.add(new Address("1", "Кофейня «Зерно» на Арбате", "ул. Арбат, 25<br>ежедневно с 8:00", "t:84951110002:Арбат", "55.7497", "37.5918"));
		c.addresses.add(new Address("1", "Кофейня «Зерно» у Чистых прудов", "Чистопрудный б-р, 6", "t:84951110003", "55.7616", "37.6425"));
		c.services.add(new String[]{"Капучино", "180 руб."});
		c.services.add(new String[]{"Завтрак дня", "350 руб."});
		c.services.add(new String[]{"Кофе в зёрнах, 250 г", "590 руб."});

		c = company("2", "Ресторан «Пушкинъ»", "1", "84952220000", "Русская кухня в интерьерах XIX века. Банкетный зал на 80 гостей.", daily, "12");
		c.photos.add("p4"); c.photos.add("p5");
		Address a = new Address("2", "Ресторан «Пушкинъ»", "Тверской б-р, 26а<br>вход со двора", "t:84952220000:администратор", "55.7637", "37.6047");
		a.scheme = "s2";
		c.addresses.add(a);
		c.services.add(new String[]{"Бизнес-ланч", "650 руб."});
		c.services.add(new String[]{"Банкет, на гостя", "от 4500 руб."});

		c = company("3", "Пиццерия «Марио»", "1", "84953330000", "Пицца из дровяной печи и доставка по центру за 40 минут.", daily, "11", "13");
		c.addresses.add(new Address("3", "Пиццерия «Марио»", "ул. Покровка, 17", "t:84953330000", "55.7594", "37.6474"));
		c.services.add(new String[]{"Пицца «Маргарита», 30 см", "490 руб."});

		c = company("4", "Банк «Надёжный»", "1", "88005550000", "Вклады, кредиты и обмен валюты. Банкоматы с приёмом наличных.", weekdays, "21");
		c.filters.add("ATM"); c.filters.add("EXCHANGE");
		c.photos.add("p6");
		c.addresses.add(new Address("4", "Банк «Надёжный», главный офис", "ул. Мясницкая, 35<br>банкомат, обмен валюты", "t:88005550000:офис", "55.7667", "37.6394"));
		c.addresses.add(new Address("4", "Банкомат «Надёжный»", "ул. Новый Арбат, 15", null, "55.7527", "37.5860"));
		c.addresses.add(new Address("4", "Банк «Надёжный», отделение", "Ленинградский пр-т, 40", "t:88005550001", "55.7900", "37.5400"));
		c.services.add(new String[]{"Вклад «Летний»", "12% годовых"});

		c = company("5", "Обменный пункт «Валюта+»", "1", "84955550000", "Обмен валюты без комиссии.", allDay, "22");
		c.filters.add("EXCHANGE");
		c.addresses.add(new Address("5", "«Валюта+»", "ул. Кузнецкий Мост, 7", "t:84955550000", "55.7610", "37.6230"));

		c = company("6", "Салон красоты «Шарм»", "1", "84956660000", "Стрижки, окрашивание, маникюр и уход за лицом.", weekdays, "31");
		c.photos.add("p7");
		c.addresses.add(new Address("6", "Салон «Шарм»", "ул. Сретенка, 9", "t:84956660000", "55.7676", "37.6325"));
		c.services.add(new String[]{"Женская стрижка", "от 1500 руб."});
		c.services.add(new String[]{"Маникюр", "900 руб."});

		c = company("7", "Аптека «Здоровье»", "1", "84957770000", null, allDay, "32");
		c.addresses.add(new Address("7", "Аптека «Здоровье»", "ул. Маросейка, 2", "t:84957770000", "55.7570", "37.6330"));
		c.addresses.add(new Address("7", "Аптека «Здоровье»", "ул. Большая Ордынка, 21", "t:84957770001", "55.7400", "37.6260"));

		c = company("8", "Кинотеатр «Октябрь»", "1", "84958880000", "Двенадцать залов, IMAX и кафе в фойе.", daily, "41");
		c.cinema = true;
		c.photos.add("p8");
		c.addresses.add(new Address("8", "Кинотеатр «Октябрь»", "ул. Новый Арбат, 24", "t:84958880000:касса", "55.7522", "37.5887"));

		c = company("9", "Кинотеатр «Пионер»", "1", "84959990000", "Камерный кинотеатр с авторским кино.", daily, "41");
		c.cinema = true;
		c.addresses.add(new Address("9", "Кинотеатр «Пионер»", "Кутузовский пр-т, 21", "t:84959990000", "55.7465", "37.5460"));

		company("10", "Такси «Шашечки»", "1", "84951234567", "Такси по городу и в аэропорты круглосуточно.", allDay, "5");

		c = company("11", "Кафе «Вясёлка»", "4", "375171110000", "Белорусская кухня и драники.", daily, "11");
		c.addresses.add(new Address("11", "Кафе «Вясёлка»", "пр-т Независимости, 19", "t:375171110000", "53.9000", "27.5600"));

		bottomButtons.add(new String[]{"Где поесть", "s:1"});
		bottomButtons.add(new String[]{"Такси", "t:84951234567"});
		bottomButtons.add(new String[]{"Кино", "FILMS"});
		bottomButtons.add(new String[]{"Сообщения", "private:messages"});

		User u = user("1", "demo@inforino.test", "demo123", "Иван", "Петров", "ivan", "89161234567", "1", Long.toString(now - 30 * 365 * day));
		User anna = user("2", "anna@inforino.test", "anna123", "Анна", "Смирнова", "anna", "89162223344", "2", null);
		User oleg = user("3", "oleg@inforino.test", "oleg123", "Олег", "Козлов", "oleg", "89163334455", "1", null);
		oleg.countryId = "2";
		u.friends.add("2"); anna.friends.add("1");
		u.requests.add("3");

		reviews.add(new Review("1", "Анна Смирнова", 5, now - 20 * day, "Лучший капучино в центре, очень уютно."));
		reviews.add(new Review("1", "Олег Козлов", 4, now - 9 * day, "Вкусные десерты, но днём бывает шумно."));
		reviews.add(new Review("1", "Иван Петров", 4.5f, now - 2 * day, "Завтраки отличные, персонал приветливый."));
		reviews.add(new Review("2", "Анна Смирнова", 5, now - 15 * day, "Прекрасная кухня и атмосфера."));
		reviews.add(new Review("3", "Иван Петров", 4, now - 5 * day, "Привезли горячей, как и обещали."));
		reviews.add(new Review("4", "Олег Козлов", 3.5f, now - 40 * day, "Очереди в отделении, зато удобное приложение."));
		reviews.add(new Review("8", "Анна Смирнова", 4.5f, now - 3 * day, "Отличный звук в IMAX-зале."));

		offerSections.put("1", new Section("1", "Еда и напитки"));
		offerSections.put("2", new Section("2", "Красота"));
		offerSections.put("3", new Section("3", "Финансы"));
		offers.add(new Offer("1", "1", "Второй кофе в подарок до 12:00"));
		offers.add(new Offer("1", "1", "Скидка 20% на десерты по будням"));
		offers.add(new Offer("3", "1", "Пицца дня за 399 руб."));
		offers.add(new Offer("6", "2", "Маникюр и педикюр со скидкой 30%"));
		offers.add(new Offer("4", "3", "Вклад «Летний»: 12% годовых"));

		films.put("1", new Film("1", "Тёмные воды", "драма, 2 ч 05 мин",
				"Семейная драма о возвращении в родной город.<br>Режиссёр: А. Волков.<br><a href=\"CINEMA_SCHEDULE:8\">Расписание в кинотеатре «Октябрь»</a>"));
		films.put("2", new Film("2", "Космический рейс", "фантастика, 1 ч 50 мин",
				"Экипаж грузового корабля получает странный сигнал.<br><a href=\"CINEMA_SCHEDULE:9\">Расписание в кинотеатре «Пионер»</a>"));
		films.put("3", new Film("3", "Весёлая семейка", "комедия, 1 ч 35 мин",
				"Комедия для всей семьи. <a href=\"SHOW_FILM_SCHEDULE:3\">Все сеансы</a>"));
		String[][] times = {{"1", "8", "10:00", "13:30", "19:00", "22:15"}, {"2", "8", "11:00", "16:40", "20:30"},
				{"2", "9", "12:00", "18:00", "21:00"}, {"1", "9", "15:00", "23:10"}, {"3", "9", "09:30", "14:00", "17:20"}};
		for (String[] t : times)
			for (int d = 0; d < 3; d++)
				for (int i = 2 + (d == 2 ? 1 : 0); i < t.length; i++)
					shows.add(new Show(t[0], t[1], d, t[i]));

		jobSections.put("1", new Section("1", "IT и связь"));
		jobSections.put("2", new Section("2", "Продажи"));
		jobSections.put("3", new Section("3", "Общепит"));
		job("1", "3", "Бариста", "Кофейня «Зерно» ищет бариста в смену 2/2.", "Зарплата: от 60 000 руб.<br>Опыт: не обязателен", "t:84951110001:отдел кадров", null);
		job("1", "1", "Программист Java", "Разработка банковских сервисов в банке «Надёжный».", "Зарплата: от 200 000 руб.<br>Опыт: от 3 лет", "t:88005550000:HR", null);
		job("1", "2", "Менеджер по продажам", "Продажа банковских продуктов юрлицам.", "Зарплата: от 90 000 руб. + бонусы", "t:88005550001", null);
		job("2", "1", "Frontend-разработчик", "Иван Петров, 30 лет. JavaScript, HTML, CSS.", "Опыт: 5 лет<br>Желаемая зарплата: 180 000 руб.", "t:89161234567:Иван", "1");
		job("2", "2", "Продавец-консультант", "Анна Смирнова, 25 лет. Опыт в рознице.", "Опыт: 2 года", "t:89162223344:Анна", "2");
		job("2", "3", "Официант", "Олег Козлов, 22 года. Ответственный, без вредных привычек.", "Опыт: 1 год", "t:89163334455:Олег", "3");

		messages.add(new Message("2", "1", now - 3 * day, "Привет! Как дела?", true));
		messages.add(new Message("1", "2", now - 3 * day + 600, "Привет, всё отлично. Сходим в кино?", true));
		messages.add(new Message("2", "1", now - 3600, "Давай! В «Октябре» в субботу идут «Тёмные воды».", false));
		messages.add(new Message("3", "1", now - 2 * day, "Здравствуйте! Добавьте меня в друзья, пожалуйста.", true));
	}

	private void country(String id, String name, boolean hasRegions) {
		countries.put(id, new Country(id, name, hasRegions));
	}

	private void town(String id, String countryId, String name) {
		towns.put(id, new Town(id, countryId, name));
	}

	private void branch(String id, String parentId, String name) {
		branches.put(id, new Branch(id, parentId, name));
	}

	private Company company(String id, String name, String townId, String phone, String desc, String[] week, String... branchIds) {
		Company c = new Company(id, name, townId, phone, desc, week);
		for (String b : branchIds) c.branches.add(b);
		companies.put(id, c);
		return c;
	}

	private void job(String type, String sectionId, String title, String text, String details, String phone, String ownerId) {
		String id = newId();
		jobs.put(id, new Job(id, type, sectionId, title, text, details, phone, ownerId));
	}

	private User user(String id, String email, String password, String name, String surname, String nickname, String phone, String sex, String birthdate) {
		User u = new User(id, email, password, name);
		u.surname = surname; u.nickname = nickname; u.phone = phone; u.sex = sex; u.birthdate = birthdate;
		users.put(id, u);
		return u;
	}
}
