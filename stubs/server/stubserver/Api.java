// Stand-in for the app's server API: routes each Cash.ResourceTypes path and computes its plist answer from Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.Store.Address;
import stubserver.Store.Branch;
import stubserver.Store.Company;
import stubserver.Store.Country;
import stubserver.Store.Film;
import stubserver.Store.Job;
import stubserver.Store.Message;
import stubserver.Store.Offer;
import stubserver.Store.Review;
import stubserver.Store.Section;
import stubserver.Store.Show;
import stubserver.Store.Town;
import stubserver.Store.User;

final class Api {

	private static final ZoneId ZONE = ZoneId.systemDefault();
	private static final String LOGIN_NEEDED = "Войдите в личный кабинет";
	private final Store s;
	private final Random random = new Random();

	Api(Store store) {
		s = store;
	}

	/** One answer: scalar keys and lists of dicts in their order; null values are left out. */
	static final class A {
		final Map<String, Object> fields = new LinkedHashMap<>();

		A put(String key, Object value) {
			if (value != null) fields.put(key, value.toString());
			return this;
		}

		@SuppressWarnings("unchecked")
		A add(String list, String... keysAndValues) {
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i + 1 < keysAndValues.length; i += 2)
				if (keysAndValues[i + 1] != null) row.put(keysAndValues[i], keysAndValues[i + 1]);
			((List<Map<String, String>>) fields.computeIfAbsent(list, k -> new ArrayList<Map<String, String>>())).add(row);
			return this;
		}

		@SuppressWarnings("unchecked")
		byte[] xml() {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>");
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				b.append("<key>").append(esc(e.getKey())).append("</key>");
				if (e.getValue() instanceof String) {
					b.append("<string>").append(esc((String) e.getValue())).append("</string>");
					continue;
				}
				b.append("<array>");
				for (Map<String, String> row : (List<Map<String, String>>) e.getValue()) {
					b.append("<dict>");
					row.forEach((k, v) -> b.append("<key>").append(esc(k)).append("</key><string>").append(esc(v)).append("</string>"));
					b.append("</dict>");
				}
				b.append("</array>");
			}
			return b.append("</dict></plist>\n").toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	/** The answer body for a request (its content type set on the exchange), or null for an unknown path. */
	byte[] answer(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = query(uri.getRawQuery());
		List<String> seg = new ArrayList<>();
		for (String p : uri.getPath().split("/"))
			if (!p.isEmpty()) seg.add(p);
		if (!seg.isEmpty() && seg.get(0).equals("api_gateway")) seg.remove(0);
		if (seg.isEmpty()) return null;
		String name = seg.get(0), a1 = seg.size() > 1 ? seg.get(1) : null, a2 = seg.size() > 2 ? seg.get(2) : null;
		if (name.equals("foto") || name.equals("captcha")) {
			BufferedImage img = null;
			if (name.equals("captcha") && s.captchas.containsKey(a1)) img = Pictures.captcha(s.captchas.get(a1));
			if (name.equals("foto") && a1 != null) {
				int w = seg.size() > 2 ? num(seg.get(2)) : 0;
				int h = seg.size() > 5 ? num(seg.get(5)) : seg.size() == 3 ? w : 0;
				img = Pictures.scale(Pictures.picture(s, a1), w, h);
			}
			if (img == null) return null;
			ex.getResponseHeaders().set("Content-Type", "image/png");
			return Pictures.png(img);
		}
		String dev = q.get("devID");
		User me = dev == null ? null : s.users.get(s.sessions.get(dev));
		A a = route(name, a1, a2, q, me, dev, ex);
		if (a == null) return null;
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		return a.xml();
	}

	private A route(String name, String a1, String a2, Map<String, String> q, User me, String dev, HttpExchange ex) throws IOException {
		switch (name) {
		case "system": return ok().put("updated", num(q.get("version")) < s.latestVersion ? "false" : "true");
		case "countrylist": return countries();
		case "townlist": return towns(a1);
		case "country_regions": return regions(a1);
		case "servicelist": return "0".equals(a1) && a2 != null ? home(a2) : branch(a1);
		case "firms": return firms(a1);
		case "search": return search(q.get("query"), q.get("sectionId"), q.get("userLocation"));
		case "companyInfo": case "companyInfoFromHotpies": return company(q.get("companyId"));
		case "company_services": return services(a1);
		case "address": return addresses(a1);
		case "companiesOnMap": return onMap(q.get("companyIds"), q.get("filter"));
		case "reviews": return reviews(a1);
		case "upload_review": return uploadReview(me, q.get("company_id"), q.get("opinion"), q.get("mark"));
		case "hot_pies_section": return hotPiesSection(a1);
		case "hot_pies": return hotPies(a1);
		case "films": return films(time(q));
		case "filmSchedule": return filmSchedule(q.get("filmId"), q.get("cinemaId"), num(q.get("day")), time(q), q.get("userLocation"));
		case "filmScheduleOnMap": return filmScheduleOnMap(q.get("params"));
		case "job_section_list": return jobSections(a1);
		case "job_offers_list": return jobOffers(a1, a2);
		case "job_offer_by_id": return jobOffer(me, a2);
		case "auth": return me != null ? status(true, "OK") : status(false, LOGIN_NEEDED);
		case "login": return q.containsKey("login") ? loginWithPass(dev, q.get("login"), q.get("pass")) : userInfo(me);
		case "logout":
			s.sessions.remove(dev);
			return ok().put("login_status", "logout");
		case "beforeRegister": return beforeRegister();
		case "register": return register(q);
		case "restorePassword": return restorePassword(q.get("email"));
		case "changePassword": return changePassword(me, q.get("password"));
		case "getProfileInfo": return profile(me);
		case "saveProfileInfo": return saveProfile(me, q);
		case "uploadImage": return uploadAvatar(me, ex);
		case "friends": return friends(me);
		case "find_friend": return findFriend(me, q.get("query"));
		case "add_friend": return addFriend(me, q.get("friendId"));
		case "friendRequests": return friendRequests(me);
		case "confirmFriend": return confirmFriend(me, q.get("friendsId"), q.get("status"));
		case "removeFriend": return removeFriend(me, q.get("friendsId"));
		case "messages": return "0".equals(a1) ? threads(me) : thread(me, a1);
		case "post_message": return postMessage(me, a1, q.get("message"));
		case "check_news":
			if (me == null) return err(LOGIN_NEEDED).put("new_messages", "0");
			return ok().put("new_messages", unread(me, null) > 0 ? "1" : "0");
		default: return null;
		}
	}

	// ---- countries, towns, home, branches, companies ----

	private A countries() {
		A a = ok().put("title", "Выберите страну");
		for (Country c : s.countries.values()) a.add("list", "iconId", c.iconId, "content", c.name, "ref", c.id);
		return a;
	}

	private A towns(String countryId) {
		Country c = s.countries.get(countryId);
		if (c == null) return err("Страна не найдена");
		A a = ok().put("title", c.name).put("param", c.hasRegions ? "show_regions" : null);
		for (Town t : s.towns.values())
			if (t.countryId.equals(c.id)) a.add("list", "iconId", t.iconId, "content", t.name, "ref", t.id);
		return a;
	}

	private A regions(String countryId) {
		Country c = s.countries.get(countryId);
		if (c == null) return err("Страна не найдена");
		A a = ok().put("title", c.name).put("subtitle", "Регионы");
		for (Store.Region r : s.regions)
			if (r.countryId.equals(c.id)) a.add("list", "content", r.name, "ref", "HOME:" + r.townId);
		return a;
	}

	private A home(String townId) {
		Town t = s.towns.get(townId);
		if (t == null) return err("Город не найден");
		A a = ok().put("title", t.name);
		for (Branch b : s.branches.values())
			if (b.parentId.equals("0")) a.add("list", "iconId", b.iconId, "content", b.name, "ref", branchRef(b));
		s.companies.values().stream().filter(c -> c.townId.equals(t.id))
				.max(Comparator.comparingDouble(c -> rating(c) == null ? 0 : Double.parseDouble(rating(c))))
				.ifPresent(c -> a.add("list", "iconId", c.iconId, "content", c.name, "ref", "COMPANY:" + c.id));
		a.add("list", "iconId", "hotpies", "content", "Горячие предложения", "ref", "HOTPIES");
		a.add("list", "iconId", "films", "content", "Кино", "ref", "FILMS");
		a.add("list", "iconId", "job", "content", "Работа", "ref", "JOB");
		a.add("list", "iconId", "atm", "content", "Банкоматы", "ref", "ATM:" + t.id);
		a.add("list", "iconId", "exchange", "content", "Обмен валют", "ref", "EXCHANGE:" + t.id);
		return bottomButtons(a);
	}

	private A bottomButtons(A a) {
		for (String[] b : s.bottomButtons) a.add("context_list", "caption", b[0], "ref", b[1]);
		return a;
	}

	private String branchRef(Branch b) {
		boolean parent = s.branches.values().stream().anyMatch(x -> x.parentId.equals(b.id));
		return (parent ? "SERVICE_BRANCH:" : "COMPANY_LIST:") + b.id;
	}

	private A branch(String id) {
		Branch b = s.branches.get(id);
		if (b == null) return err("Раздел не найден");
		A a = ok().put("title", b.name);
		for (Branch x : s.branches.values()) {
			if (!x.parentId.equals(b.id)) continue;
			long n = s.companies.values().stream().filter(c -> inBranch(c, x.id)).count();
			a.add("list", "iconId", x.iconId, "content", x.name + " (" + n + ")", "ref", branchRef(x));
		}
		if (!a.fields.containsKey("list"))
			for (Company c : s.companies.values())
				if (inBranch(c, b.id)) a.add("list", "iconId", c.iconId, "content", c.name, "ref", "COMPANY:" + c.id);
		return bottomButtons(a);
	}

	private boolean inBranch(Company c, String branchId) {
		for (String id : c.branches)
			for (Branch b = s.branches.get(id); b != null; b = s.branches.get(b.parentId))
				if (b.id.equals(branchId)) return true;
		return false;
	}

	private A companyList(String title, List<Company> list) {
		A a = ok().put("title", title).put("subtitle", "Компаний: " + list.size());
		List<String> ids = new ArrayList<>();
		for (Company c : list) {
			ids.add(c.id);
			String where = c.addresses.isEmpty() ? (c.desc == null ? "" : c.desc) : c.addresses.get(0).text;
			a.add("list", "iconId", c.iconId, "content", "<b>" + c.name + "</b><br>" + where, "content2", rating(c), "ref", "COMPANY:" + c.id);
		}
		return a.put("param", String.join(",", ids));
	}

	private A firms(String id) {
		Branch b = s.branches.get(id);
		if (b == null) return err("Раздел не найден");
		return companyList(b.name, s.companies.values().stream().filter(c -> inBranch(c, b.id)).toList());
	}

	private A search(String query, String sectionId, String location) {
		String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		if (text.isEmpty()) return err("Введите запрос поиска");
		List<Company> found = new ArrayList<>();
		for (Company c : s.companies.values())
			if ((sectionId == null || sectionId.isEmpty() || sectionId.equals("0") || inBranch(c, sectionId))
					&& (c.name.toLowerCase(Locale.ROOT).contains(text) || (c.desc != null && c.desc.toLowerCase(Locale.ROOT).contains(text))))
				found.add(c);
		if (found.isEmpty()) return err("По запросу «" + query.trim() + "» ничего не найдено");
		double[] here = location(location);
		if (here != null) found.sort(Comparator.comparingDouble(c -> distance(here, c)));
		return companyList("Поиск: " + query.trim(), found);
	}

	private A company(String id) {
		Company c = s.companies.get(id);
		if (c == null) return err("Компания не найдена");
		List<Review> rs = reviewsOf(c.id);
		List<Offer> os = offersOf(c.id);
		String today = c.week[LocalDate.now(ZONE).getDayOfWeek().getValue() - 1];
		A a = ok().put("id", c.id).put("title", c.name).put("phone", c.phone).put("desc", c.desc)
				.put("info_source", "Информация предоставлена компанией")
				.put("sched", "<b>Сегодня:</b> " + (today == null ? "выходной" : today))
				.put("review", rs.isEmpty() ? "Отзывов пока нет. Оставьте первый!" : reviewHtml(rs.get(0)))
				.put("reviewsCnt", rs.size()).put("address_cnt", c.addresses.size())
				.put("service_cnt", c.services.size()).put("hot_pies", os.size());
		if (!c.services.isEmpty()) a.add("top_menu", "caption", "Услуги и цены (" + c.services.size() + ")", "ref", "COMPANY_SERVICES:" + c.id);
		if (!os.isEmpty()) a.add("top_menu", "caption", "Горячие предложения (" + os.size() + ")", "ref", "COMPANY_HOTPIES:" + c.id);
		if (c.cinema) a.add("top_menu", "caption", "Расписание сеансов", "ref", "CINEMA_SCHEDULE:" + c.id);
		for (String p : c.photos) a.add("photo", "pId", p);
		return a;
	}

	private A services(String id) {
		Company c = s.companies.get(id);
		if (c == null) return err("Компания не найдена");
		A a = ok().put("title", c.name).put("subtitle", "Услуги и цены");
		for (String[] x : c.services) a.add("list", "content", x[0], "content2", x[1]);
		return a;
	}

	private A addresses(String id) {
		Company c = s.companies.get(id);
		if (c == null) return err("Компания не найдена");
		A a = ok().put("title", c.name).put("subtitle", "Адреса: " + c.addresses.size());
		for (Address x : c.addresses)
			a.add("list", "title", x.title, "content", x.text, "phone", x.phone, "lat", x.lat, "lon", x.lon, "scheme", x.scheme);
		return a;
	}

	private A onMap(String ids, String filter) {
		List<Address> list = new ArrayList<>();
		boolean byTown = "ATM".equals(filter) || "EXCHANGE".equals(filter);
		for (Company c : s.companies.values())
			if (byTown ? c.townId.equals(ids) && c.filters.contains(filter) : ids != null && Arrays.asList(ids.split(",")).contains(c.id))
				list.addAll(c.addresses);
		A a = ok().put("title", "ATM".equals(filter) ? "Банкоматы" : "EXCHANGE".equals(filter) ? "Обмен валют" : "Адреса на карте");
		if (list.isEmpty()) a.put("message", "Нет адресов для показа на карте");
		for (Address x : list)
			a.add("list", "title", x.title, "content", x.text, "phone", x.phone, "lat", x.lat, "lon", x.lon,
					"runsCampaigns", offersOf(x.companyId).isEmpty() ? null : "1");
		return a;
	}

	// ---- reviews and hot offers ----

	private List<Review> reviewsOf(String companyId) {
		List<Review> list = new ArrayList<>();
		for (Review r : s.reviews)
			if (r.companyId.equals(companyId)) list.add(r);
		list.sort(Comparator.comparingLong((Review r) -> r.time).reversed());
		return list;
	}

	private String rating(Company c) {
		List<Review> rs = reviewsOf(c.id);
		if (rs.isEmpty()) return null;
		return String.format(Locale.US, "%.1f", rs.stream().mapToDouble(r -> r.mark).average().getAsDouble());
	}

	private String reviewHtml(Review r) {
		return "<b>" + h(r.author) + "</b>, " + date(r.time, "dd.MM.yyyy") + ", оценка " + String.format(Locale.US, "%.1f", r.mark) + "<br>" + h(r.text);
	}

	private A reviews(String id) {
		Company c = s.companies.get(id);
		if (c == null) return err("Компания не найдена");
		List<Review> rs = reviewsOf(c.id);
		A a = ok().put("title", c.name).put("subtitle", rs.isEmpty() ? "Отзывов пока нет" : "Отзывы: " + rs.size());
		for (Review r : rs) a.add("list", "content", reviewHtml(r), "content2", String.format(Locale.US, "%.1f", r.mark));
		return a;
	}

	private A uploadReview(User me, String companyId, String text, String mark) {
		if (me == null) return status(false, LOGIN_NEEDED + ", чтобы оставить отзыв");
		if (!s.companies.containsKey(companyId)) return status(false, "Компания не найдена");
		if (text == null || text.trim().isEmpty()) return status(false, "Напишите текст отзыва");
		float m;
		try {
			m = Math.max(0, Math.min(5, Float.parseFloat(mark)));
		} catch (RuntimeException e) {
			m = 0;
		}
		s.reviews.add(new Review(companyId, me.fullName(), m, now(), text.trim()));
		return status(true, "Спасибо! Ваш отзыв опубликован.");
	}

	private List<Offer> offersOf(String companyId) {
		return s.offers.stream().filter(o -> o.companyId.equals(companyId)).toList();
	}

	private A hotPiesSection(String id) {
		if ("0".equals(id)) {
			A a = ok().put("title", "Горячие предложения");
			for (Section x : s.offerSections.values())
				a.add("list", "content", x.name + " (" + s.offers.stream().filter(o -> o.sectionId.equals(x.id)).count() + ")", "ref", "HOTPIES:" + x.id);
			return a;
		}
		Section x = s.offerSections.get(id);
		if (x == null) return err("Раздел не найден");
		A a = ok().put("title", "Горячие предложения").put("subtitle", x.name);
		for (Offer o : s.offers) {
			Company c = s.companies.get(o.companyId);
			if (o.sectionId.equals(x.id)) a.add("list", "iconId", c.iconId, "content", "<b>" + c.name + "</b><br>" + o.text, "ref", "COMPANY_HOTPIES:" + c.id);
		}
		return a;
	}

	private A hotPies(String id) {
		Company c = s.companies.get(id);
		if (c == null) return err("Компания не найдена");
		List<Offer> os = offersOf(c.id);
		A a = ok().put("title", c.name).put("subtitle", os.isEmpty() ? "Предложений нет" : "Горячие предложения");
		for (Offer o : os) a.add("list", "iconId", c.iconId, "content", o.text, "ref", "COMPANY_FROM_HOTPIES:" + c.id);
		return a;
	}

	// ---- cinema ----

	/** Session times of a film in a cinema on a day, leaving out today's that have begun by currentTime. */
	private List<String> times(String filmId, String cinemaId, int day, long currentTime) {
		LocalDate date = Instant.ofEpochSecond(currentTime).atZone(ZONE).toLocalDate();
		List<String> list = new ArrayList<>();
		for (Show x : s.shows)
			if (x.filmId.equals(filmId) && x.cinemaId.equals(cinemaId) && x.day == day
					&& (day > 0 || date.atTime(LocalTime.parse(x.time)).atZone(ZONE).toEpochSecond() > currentTime))
				list.add(x.time);
		return list;
	}

	private List<Company> cinemas(String location) {
		List<Company> list = new ArrayList<>(s.companies.values().stream().filter(c -> c.cinema).toList());
		double[] here = location(location);
		if (here != null) list.sort(Comparator.comparingDouble(c -> distance(here, c)));
		return list;
	}

	private A films(long currentTime) {
		A a = ok().put("title", "Кино").put("subtitle", "Сейчас в прокате");
		for (Film f : s.films.values()) {
			boolean shown = false;
			for (Company k : cinemas(null))
				for (int d = 0; d < 3; d++) shown |= !times(f.id, k.id, d, currentTime).isEmpty();
			if (shown) a.add("list", "iconId", f.iconId, "content", "<b>" + f.title + "</b><br>" + f.info, "content2", f.desc, "ref", "SHOW_FILM_SCHEDULE:" + f.id);
		}
		return a;
	}

	private A filmSchedule(String filmId, String cinemaId, int day, long currentTime, String location) {
		day = Math.max(0, Math.min(2, day));
		LocalDate date = Instant.ofEpochSecond(currentTime).atZone(ZONE).toLocalDate().plusDays(day);
		String when = new String[]{"Сегодня", "Завтра", "Послезавтра"}[day] + ", " + date.format(DateTimeFormatter.ofPattern("dd.MM"));
		if (filmId != null) {
			Film f = s.films.get(filmId);
			if (f == null) return err("Фильм не найден");
			A a = ok().put("title", f.title).put("param", "f" + f.id + "_d" + day + "_t" + currentTime);
			for (Company k : cinemas(location)) {
				List<String> t = times(f.id, k.id, day, currentTime);
				if (!t.isEmpty()) a.add("list", "iconId", k.iconId, "content", "<b>" + k.name + "</b><br>" + String.join("  ", t), "ref", "CINEMA_SCHEDULE:" + k.id);
			}
			return a.put("subtitle", when + (a.fields.containsKey("list") ? "" : ": сеансов нет"));
		}
		Company k = s.companies.get(cinemaId);
		if (k == null || !k.cinema) return err("Кинотеатр не найден");
		A a = ok().put("title", k.name).put("param", "k" + k.id + "_d" + day + "_t" + currentTime);
		for (Film f : s.films.values()) {
			List<String> t = times(f.id, k.id, day, currentTime);
			if (!t.isEmpty()) a.add("list", "iconId", f.iconId, "content", "<b>" + f.title + "</b><br>" + String.join("  ", t), "content2", f.desc, "ref", "SHOW_FILM_SCHEDULE:" + f.id);
		}
		return a.put("subtitle", when + (a.fields.containsKey("list") ? "" : ": сеансов нет"));
	}

	/** params is filmSchedule's param: "f<film>_d<day>_t<time>" or "k<cinema>_d<day>_t<time>". */
	private A filmScheduleOnMap(String params) {
		String[] p = params == null ? new String[0] : params.split("_");
		if (p.length != 3 || p[0].length() < 2) return err("Неверные параметры расписания");
		String id = p[0].substring(1);
		int day = num(p[1].substring(1));
		long time = p[2].length() > 1 ? numLong(p[2].substring(1)) : now();
		boolean byFilm = p[0].charAt(0) == 'f';
		Film film = byFilm ? s.films.get(id) : null;
		Company cinema = byFilm ? null : s.companies.get(id);
		if (byFilm ? film == null : cinema == null || !cinema.cinema) return err("Расписание не найдено");
		A a = ok().put("title", byFilm ? film.title : cinema.name);
		for (Company k : cinemas(null)) {
			if (cinema != null && k != cinema) continue;
			StringBuilder b = new StringBuilder();
			for (Film f : s.films.values()) {
				List<String> t = times(f.id, k.id, day, time);
				if ((film == null || f == film) && !t.isEmpty()) b.append("<b>").append(f.title).append("</b> ").append(String.join("  ", t)).append("<br>");
			}
			if (b.length() > 0 && !k.addresses.isEmpty()) {
				Address x = k.addresses.get(0);
				a.add("list", "title", k.name, "content", b + x.text, "phone", x.phone, "lat", x.lat, "lon", x.lon);
			}
		}
		if (!a.fields.containsKey("list")) a.put("message", "Сеансов нет");
		return a;
	}

	// ---- jobs ----

	private A jobSections(String type) {
		if (!"1".equals(type) && !"2".equals(type)) return err("Неизвестный тип объявлений");
		A a = ok().put("title", jobTitle(type));
		for (Section x : s.jobSections.values()) {
			long n = s.jobs.values().stream().filter(j -> j.type.equals(type) && j.sectionId.equals(x.id)).count();
			a.add("list", "content", x.name + " (" + n + ")", "ref", "SHOW_JOB_OFFERS:" + type + ":" + x.id);
		}
		return a;
	}

	private static String jobTitle(String type) {
		return "1".equals(type) ? "Вакансии" : "Резюме соискателей";
	}

	private A jobOffers(String type, String sectionId) {
		Section x = s.jobSections.get(sectionId);
		if (x == null) return err("Раздел не найден");
		A a = ok().put("title", jobTitle(type)).put("subtitle", x.name);
		for (Job j : s.jobs.values())
			if (j.type.equals(type) && j.sectionId.equals(x.id))
				a.add("list", "content", "<b>" + j.title + "</b><br>" + j.text, "ref", "SHOW_JOB_OFFER_BY_ID:" + type + ":" + j.id);
		if (!a.fields.containsKey("list")) a.put("subtitle", x.name + ": объявлений нет");
		return a;
	}

	private A jobOffer(User me, String id) {
		Job j = s.jobs.get(id);
		if ("myCV".equals(id)) {
			if (me == null) return err(LOGIN_NEEDED);
			j = s.jobs.values().stream().filter(x -> x.type.equals("2") && me.id.equals(x.ownerId)).findFirst().orElse(null);
			if (j == null) return err("У вас пока нет резюме");
		}
		if (j == null) return err("Объявление не найдено");
		return ok().put("subtitle", j.title).put("content", "<b>" + j.title + "</b><br>" + j.text)
				.put("content2", j.details).put("iconId", "j" + j.sectionId).put("phone", j.phone);
	}

	// ---- account ----

	private A userInfo(User u) {
		if (u == null) return ok().put("login_status", "Reg");
		Country c = s.countries.get(u.countryId);
		int unread = unread(u, null);
		A a = ok().put("login_status", "OK").put("line1", "<b>" + h(u.fullName()) + "</b>")
				.put("line2", c == null ? null : c.name).put("photo", u.photoId).put("country_icon", c == null ? null : c.iconId);
		a.add("menu", "caption", "Друзья (" + u.friends.size() + ")", "ref", "private:friends");
		a.add("menu", "caption", "Сообщения" + (unread > 0 ? " (новых: " + unread + ")" : ""), "ref", "private:messages");
		a.add("menu", "caption", "Запросы в друзья (" + u.requests.size() + ")", "ref", "PRIVATE_MENU:friends_req");
		a.add("menu", "caption", "Найти друзей", "ref", "PRIVATE_MENU:find_friends");
		a.add("menu", "caption", "Сменить пароль", "ref", "PRIVATE_MENU:change_password");
		a.add("menu", "caption", "Ещё", "ref", "private:more");
		return a;
	}

	private A loginWithPass(String dev, String login, String pass) {
		User u = login == null ? null : s.userByEmail(login.trim());
		if (u == null || !u.password.equals(pass))
			return new A().put("login_status", "Fail").put("status", "0").put("message", "Неверный логин или пароль");
		s.sessions.put(dev, u.id);
		return userInfo(u).put("status", "1");
	}

	private A beforeRegister() {
		String id = s.newId(), digits = "";
		for (int i = 0; i < 5; i++) digits += random.nextInt(10);
		s.captchas.put(id, digits);
		return ok().put("captchaId", id);
	}

	private A register(Map<String, String> q) {
		String name = q.getOrDefault("name", "").trim(), email = q.getOrDefault("email", "").trim();
		String captchaId = q.get("captchaId"), digits = captchaId == null ? null : s.captchas.get(captchaId);
		String info = null;
		if (digits == null || !digits.equals(q.getOrDefault("captcha", "").trim())) info = "Неверно введены цифры с картинки";
		else if (name.isEmpty()) info = "Укажите имя";
		else if (!validEmail(email)) info = "Укажите правильный e-mail";
		else if (s.userByEmail(email) != null) info = "Пользователь с таким e-mail уже зарегистрирован";
		if (info != null) return new A().put("status", "0").put("info", info);
		s.captchas.remove(captchaId);
		User u = new User(s.newId(), email, newPassword(), name);
		u.phone = q.getOrDefault("phone", "").trim();
		s.users.put(u.id, u);
		mail(email, "Вы зарегистрированы. Логин: " + email + ", пароль: " + u.password);
		return new A().put("status", "1").put("info", "Регистрация прошла успешно. Пароль отправлен на " + email);
	}

	private A restorePassword(String email) {
		User u = email == null ? null : s.userByEmail(email.trim());
		if (u == null) return err("Пользователь с e-mail " + email + " не найден");
		u.password = newPassword();
		mail(u.email, "Ваш новый пароль: " + u.password);
		return ok().put("message", "Новый пароль отправлен на " + u.email);
	}

	private A changePassword(User me, String password) {
		if (me == null) return status(false, LOGIN_NEEDED);
		if (password == null || password.trim().length() < 6) return status(false, "Пароль должен быть не короче 6 символов");
		me.password = password.trim();
		return status(true, "Пароль изменён");
	}

	private A profile(User me) {
		if (me == null) return err(LOGIN_NEEDED);
		return ok().put("name", me.name).put("surname", me.surname).put("nickname", me.nickname).put("email", me.email)
				.put("phone", me.phone).put("sex", me.sex).put("birthdate", me.birthdate);
	}

	private A saveProfile(User me, Map<String, String> q) {
		if (me == null) return status(false, LOGIN_NEEDED);
		String email = q.getOrDefault("email", "").trim(), birthdate = q.getOrDefault("birthdate", "").trim();
		if (!validEmail(email)) return status(false, "Укажите правильный e-mail");
		User other = s.userByEmail(email);
		if (other != null && other != me) return status(false, "Этот e-mail уже занят");
		if (q.getOrDefault("name", "").trim().isEmpty()) return status(false, "Укажите имя");
		me.email = email;
		me.name = q.get("name").trim();
		me.surname = q.getOrDefault("surname", "").trim();
		me.nickname = q.getOrDefault("nickname", "").trim();
		me.phone = q.getOrDefault("phone", "").trim();
		me.sex = "2".equals(q.get("sex")) ? "2" : "1";
		me.birthdate = birthdate.matches("-?\\d+") ? birthdate : null;
		return status(true, "Профиль сохранён");
	}

	private A uploadAvatar(User me, HttpExchange ex) throws IOException {
		if (me == null) return err(LOGIN_NEEDED);
		Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
		BufferedImage img = parts.containsKey("Image") ? ImageIO.read(new ByteArrayInputStream(parts.get("Image"))) : null;
		if (img == null) return err("Не удалось прочитать изображение");
		String orientation = parts.containsKey("ImageOrientation") ? new String(parts.get("ImageOrientation"), StandardCharsets.UTF_8).trim() : "0";
		String id = "a" + s.newId();
		s.pictures.put(id, Pictures.rotate(img, num(orientation)));
		me.photoId = id;
		return ok().put("photoId", id);
	}

	// ---- friends and messages ----

	private String userRow(User u, String line) {
		return "<b>" + h(u.fullName()) + "</b>" + (line == null ? "" : "<br>" + line);
	}

	private A friends(User me) {
		if (me == null) return err(LOGIN_NEEDED);
		A a = ok().put("title", "Друзья").put("subtitle", "Друзей: " + me.friends.size());
		for (String id : me.friends) {
			User f = s.users.get(id);
			Country c = s.countries.get(f.countryId);
			a.add("list", "iconId", f.photoId, "content", userRow(f, c == null ? null : c.name), "ref", f.id);
		}
		a.add("list", "content", "Найти друзей", "ref", "PRIVATE_MENU:find_friends");
		a.add("list", "content", "Запросы в друзья (" + me.requests.size() + ")", "ref", "PRIVATE_MENU:friends_req");
		return a;
	}

	private A findFriend(User me, String query) {
		if (me == null) return err(LOGIN_NEEDED);
		String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		if (text.isEmpty()) return err("Введите запрос поиска");
		A a = ok().put("title", "Поиск друзей").put("subtitle", "«" + query.trim() + "»");
		for (User u : s.users.values())
			if (u != me && (u.fullName() + " " + u.nickname + " " + u.email).toLowerCase(Locale.ROOT).contains(text))
				a.add("list", "iconId", u.photoId, "content", userRow(u, me.friends.contains(u.id) ? "уже в друзьях" : null), "ref", u.id);
		return a.fields.containsKey("list") ? a : err("Никого не найдено");
	}

	private A addFriend(User me, String id) {
		if (me == null) return err(LOGIN_NEEDED);
		User u = id == null ? null : s.users.get(id);
		if (u == null || u == me) return err("Пользователь не найден");
		if (me.friends.contains(u.id)) return err("Пользователь уже у вас в друзьях");
		if (me.requests.remove(u.id)) {
			me.friends.add(u.id);
			u.friends.add(me.id);
			return ok().put("message", "Вы теперь друзья");
		}
		u.requests.add(me.id);
		return ok().put("message", "Запрос отправлен");
	}

	private A friendRequests(User me) {
		if (me == null) return err(LOGIN_NEEDED);
		A a = ok().put("title", "Запросы в друзья").put("subtitle", me.requests.isEmpty() ? "Новых запросов нет" : "Запросов: " + me.requests.size());
		for (String id : me.requests) {
			User u = s.users.get(id);
			a.add("list", "iconId", u.photoId, "content", userRow(u, "хочет добавить вас в друзья"), "ref", u.id);
		}
		return a;
	}

	private A confirmFriend(User me, String id, String status) {
		if (me == null) return err(LOGIN_NEEDED);
		if (id == null || !me.requests.remove(id)) return err("Запрос не найден");
		if (!"2".equals(status)) return ok().put("message", "Запрос отклонён");
		me.friends.add(id);
		s.users.get(id).friends.add(me.id);
		return ok().put("message", "Запрос принят");
	}

	private A removeFriend(User me, String id) {
		if (me == null) return err(LOGIN_NEEDED);
		if (id == null || !me.friends.remove(id)) return err("Пользователя нет в списке друзей");
		s.users.get(id).friends.remove(me.id);
		return ok().put("message", "Пользователь удалён из друзей");
	}

	/** Unread messages to the user, from one sender or (null) from anyone. */
	private int unread(User me, String from) {
		int n = 0;
		for (Message m : s.messages)
			if (m.to.equals(me.id) && !m.read && (from == null || m.from.equals(from))) n++;
		return n;
	}

	private A threads(User me) {
		if (me == null) return err(LOGIN_NEEDED);
		Map<String, Message> last = new LinkedHashMap<>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			Message m = s.messages.get(i);
			if (m.from.equals(me.id)) last.putIfAbsent(m.to, m);
			else if (m.to.equals(me.id)) last.putIfAbsent(m.from, m);
		}
		int unread = unread(me, null);
		A a = ok().put("title", "Сообщения").put("subtitle", unread > 0 ? "Новых сообщений: " + unread : "Диалоги");
		List<Map.Entry<String, Message>> byTime = new ArrayList<>(last.entrySet());
		byTime.sort(Comparator.comparingLong((Map.Entry<String, Message> e) -> e.getValue().time).reversed());
		for (Map.Entry<String, Message> e : byTime) {
			User u = s.users.get(e.getKey());
			a.add("list", "iconId", u.photoId, "content", userRow(u, h(e.getValue().text)),
					"content2", unread(me, u.id) > 0 ? "1" : null, "ref", "private:show_thread:" + u.id);
		}
		return a;
	}

	private A thread(User me, String id) {
		if (me == null) return err(LOGIN_NEEDED);
		User u = id == null ? null : s.users.get(id);
		if (u == null || u == me) return err("Пользователь не найден");
		A a = ok().put("title", "Сообщения").put("subtitle", u.fullName());
		for (Message m : s.messages) {
			boolean mine = m.from.equals(me.id) && m.to.equals(u.id);
			if (!mine && !(m.from.equals(u.id) && m.to.equals(me.id))) continue;
			if (!mine) m.read = true;
			a.add("list", "owner", mine ? "1" : "0", "date", date(m.time, "dd.MM.yyyy HH:mm"), "message", h(m.text));
		}
		return a;
	}

	private A postMessage(User me, String id, String text) {
		if (me == null) return err(LOGIN_NEEDED);
		if (id == null || !s.users.containsKey(id) || id.equals(me.id)) return err("Пользователь не найден");
		if (text == null || text.isEmpty()) return err("Введите сообщение");
		s.messages.add(new Message(me.id, id, now(), text, false));
		return thread(me, id);
	}

	// ---- helpers ----

	private static A ok() {
		return new A().put("status", "OK");
	}

	private static A err(String message) {
		return new A().put("status", "ERR").put("message", message);
	}

	/** The answer of the account actions checked as status 1 or 0. */
	private static A status(boolean success, String message) {
		return new A().put("status", success ? "1" : "0").put("message", message);
	}

	private static void mail(String to, String text) {
		System.out.println("MAIL to " + to + ": " + text);
	}

	private String newPassword() {
		String chars = "abcdefghkmnpqrstuvwxyz23456789", p = "";
		for (int i = 0; i < 8; i++) p += chars.charAt(random.nextInt(chars.length()));
		return p;
	}

	private static boolean validEmail(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static long time(Map<String, String> q) {
		return q.containsKey("currentTime") ? numLong(q.get("currentTime")) : now();
	}

	private static String date(long seconds, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZONE).format(Instant.ofEpochSecond(seconds));
	}

	private static int num(String v) {
		return (int) numLong(v);
	}

	private static long numLong(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** "lat,lng" as two numbers, or null. */
	private static double[] location(String v) {
		try {
			String[] p = v.split(",");
			return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Distance in degrees from a point to the company's nearest address; no coordinates is farthest. */
	private static double distance(double[] here, Company c) {
		double best = Double.MAX_VALUE;
		for (Address a : c.addresses) {
			double[] p = location(a.lat + "," + a.lon);
			if (p == null) continue;
			double dx = (p[1] - here[1]) * Math.cos(Math.toRadians(here[0])), dy = p[0] - here[0];
			best = Math.min(best, Math.sqrt(dx * dx + dy * dy));
		}
		return best;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			q.put(decode(i < 0 ? p : p.substring(0, i)), decode(i < 0 ? "" : p.substring(i + 1)));
		}
		return q;
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	/** Parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) return parts;
		byte[] delimiter = ("--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		for (int pos = indexOf(body, delimiter, 0); pos >= 0; ) {
			int start = pos + delimiter.length, next = indexOf(body, delimiter, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd + 4 <= next - 2) {
				Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
				if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Escapes text for HTML content (the user's own words). */
	private static String h(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Escapes a value for the XML answer. */
	static String esc(String text) {
		return h(text).replace("\"", "&quot;");
	}
}
