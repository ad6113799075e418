// Stand-in of the app's backend server: in-memory state and every route's answer, computed from it.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static standin.server.Json.obj;

final class Routes {

	/** A refused request: its code and the text sent as both message and extra. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final String PASSED = "已通过";
	static final String REFUSED = "未通过";
	static final String WAITING = "等待审核";
	static final String[] PROFILE_KEYS = { "age", "certificate", "education", "height", "honorary", "introduction",
			"weight", "sex" };

	static final class Person {
		String nickname = "", photo = "", imAccount = "";

		Map<String, Object> json() {
			return obj("photo", photo, "nickname", nickname, "imAccount", imAccount);
		}
	}

	static final class Exam {
		String photo, name, phoneNum, age, identificationNum, city, front, back, result, price = "";
		List<String> specialityIds, venueIds;
		long createTime;
	}

	static final class Coach {
		String phone, password, imAccount, imPassword, pushUserId = "", pushChannelId = "";
		Exam exam;
		final Map<String, String> profile = new HashMap<String, String>();
		int balance;
		final List<Map<String, Object>> incomes = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
		int seenIncome, seenNotices, seenJoins, seenComments;
	}

	static final class Slot {
		String id, status = "open", venue = "";
		Coach coach;
		long start, end, createTime;
		Person trainee;
	}

	static final class Tuan {
		String id, name, price, content, note, propaganda;
		String[] venue;
		Coach coach;
		long start, end;
		int num;
		final List<Person> members = new ArrayList<Person>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		String name, photo, content, evaluation;
		List<String> photoList;
		long time;
	}

	static final class Resource {
		String id, type, url, cover;
		Coach coach;
	}

	private final String base;
	private final Random random = new Random();
	private int lastId;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Coach> coaches = new LinkedHashMap<String, Coach>();
	private final Map<String, Coach> tokens = new HashMap<String, Coach>();
	private final Map<String, String> registerCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Person> people = new HashMap<String, Person>();
	private final Map<String, Slot> slots = new LinkedHashMap<String, Slot>();
	private final Map<String, Tuan> tuans = new LinkedHashMap<String, Tuan>();
	private final List<Resource> resources = new ArrayList<Resource>();
	/** Routes whose next request gets no answer but an HTTP error, as when the network fails. */
	final Set<String> failing = new HashSet<String>();

	Routes(String base) {
		this.base = base;
	}

	/** The data of a successful reply (null = empty object), or a Fail. */
	Object handle(BackendStandIn.Req q) {
		switch (q.route) {
		// accounts
		case "phoneUser/getCode": {
			String phone = phone(q);
			if (coaches.containsKey(phone)) {
				throw new Fail(105, "手机号已经被注册,用户名已经存在.");
			}
			registerCodes.put(phone, newCode(phone));
			return registerCodes.get(phone);
		}
		case "phoneUser/checkRegisterCode":
			checkCode(registerCodes, phone(q), q.p("code"));
			return null;
		case "phoneUser/create": {
			String phone = phone(q);
			if (coaches.containsKey(phone)) {
				throw new Fail(105, "手机号已经被注册,用户名已经存在.");
			}
			checkCode(registerCodes, phone, q.p("code"));
			registerCodes.remove(phone);
			return tokenInfo(register(phone, need(q, "password")));
		}
		case "phoneUser/login": {
			Coach c = coaches.get(phone(q));
			if (c == null || !c.password.equals(q.p("password"))) {
				throw new Fail(104, "用户名或密码错误");
			}
			return tokenInfo(c);
		}
		case "phoneUser/resetPasswordRequest": {
			Coach c = registered(q);
			resetCodes.put(c.phone, newCode(c.phone));
			return null;
		}
		case "phoneUser/checkResetCode":
			checkCode(resetCodes, registered(q).phone, q.p("code"));
			return null;
		case "phoneUser/resetPassword": {
			Coach c = registered(q);
			checkCode(resetCodes, c.phone, q.p("code"));
			c.password = need(q, "password");
			resetCodes.remove(c.phone);
			return null;
		}
		case "phoneUser/updatePassword": {
			Coach c = coach(q);
			if (!c.password.equals(q.p("oldPassword"))) {
				throw new Fail(104, "原密码错误");
			}
			c.password = need(q, "newPassword");
			return tokenInfo(c);
		}
		case "user/getUserProfile": {
			String id = need(q, "idString");
			for (Coach c : coaches.values()) {
				if (c.imAccount.equals(id)) {
					return obj("nickname", c.exam == null ? c.phone : c.exam.name,
							"photo", c.exam == null ? "" : c.exam.photo, "imAccount", id);
				}
			}
			Person p = people.get(id);
			if (p == null) {
				throw new Fail(107, "用户不存在");
			}
			return p.json();
		}
		case "user/updatePushInfo": {
			Coach c = coach(q);
			c.pushUserId = q.p("pushUserId");
			c.pushChannelId = q.p("pushChannelId");
			return null;
		}

		// certification
		case "speciality/getList": {
			List<Object> list = new ArrayList<Object>();
			for (String[] s : Catalogue.SPECIALITIES) {
				list.add(obj("id", s[0], "name", s[1]));
			}
			return list;
		}
		case "venues/getList":
			return page(venues(q), q);
		case "app/getHotCityList": {
			List<Object> list = new ArrayList<Object>();
			for (String pair : Catalogue.CITIES.split(" ")) {
				String[] cityKey = pair.split(":");
				list.add(obj("city", cityKey[0], "key", cityKey[1]));
			}
			return list;
		}
		case "coach/updateExamineInfo": {
			Coach c = coach(q);
			String[] photos = q.p("identificationPhoto").split(",");
			if (photos.length < 2) {
				throw new Fail(102, "请上传身份证正反面照片");
			}
			Exam e = c.exam == null ? new Exam() : c.exam;
			e.photo = q.p("photo");
			e.name = q.p("name");
			e.phoneNum = q.p("phoneNum");
			e.age = q.p("age");
			e.identificationNum = q.p("identificationNum");
			e.city = q.p("city");
			e.front = photos[0];
			e.back = photos[1];
			e.specialityIds = known(ids(q.p("specialityList")), Catalogue.SPECIALITIES);
			e.venueIds = known(ids(q.p("venuesList")), Catalogue.VENUES);
			e.result = WAITING;
			e.createTime = now();
			c.exam = e;
			return null;
		}
		case "coach/getExamineInfo": {
			Exam e = exam(coach(q));
			List<Object> specialities = new ArrayList<Object>();
			for (String id : e.specialityIds) {
				specialities.add(obj("id", id, "name", Catalogue.speciality(id)[1]));
			}
			List<Object> venues = new ArrayList<Object>();
			for (String id : e.venueIds) {
				String[] v = Catalogue.venue(id);
				venues.add(obj("id", v[0], "name", v[1], "address", v[2]));
			}
			return obj("photo", e.photo, "name", e.name, "phoneNum", e.phoneNum, "age", e.age,
					"identificationNum", e.identificationNum, "specialityList", specialities, "venuesList", venues,
					"identificationPhoto", Arrays.asList(e.front, e.back), "result", e.result,
					"createTime", str(e.createTime), "price", e.price);
		}
		case "resource/upload": {
			Coach c = coach(q);
			String type = need(q, "type");
			byte[] bytes = q.files.get("resource");
			if (bytes == null) {
				throw new Fail(102, "缺少文件");
			}
			String name = nextId() + extension(bytes);
			files.put(name, bytes);
			String url = base + "/files/" + name;
			if (type.equals("educationPhoto") || type.equals("educationVideo")) {
				Resource r = new Resource();
				r.id = nextId();
				r.coach = c;
				r.type = type.equals("educationPhoto") ? "photo" : "video";
				r.url = url;
				r.cover = q.p("educationVideoCover");
				resources.add(r);
			}
			return obj("url", url);
		}
		case "coach/deleteVenuesById":
			if (!exam(coach(q)).venueIds.remove(q.p("id"))) {
				throw new Fail(107, "场馆不存在");
			}
			return null;

		// private-training slots
		case "privateEducation/getList": {
			Coach c = coach(q);
			long from = number(q, "startTime"), to = number(q, "endTime");
			List<Slot> mine = new ArrayList<Slot>();
			for (Slot s : slots.values()) {
				if (s.coach == c && s.start >= from && s.start <= to) {
					mine.add(s);
				}
			}
			Collections.sort(mine, new Comparator<Slot>() {
				@Override
				public int compare(Slot a, Slot b) {
					return Long.compare(a.start, b.start);
				}
			});
			List<Object> list = new ArrayList<Object>();
			for (Slot s : mine) {
				Person t = s.trainee == null ? new Person() : s.trainee;
				list.add(obj("privateEducationId", s.id, "startTime", str(s.start), "endTime", str(s.end),
						"status", s.status, "photo", t.photo, "nickname", t.nickname));
			}
			return obj("vertifyStatus", c.exam == null ? "" : c.exam.result, "list", list);
		}
		case "privateEducation/open": {
			Coach c = coach(q);
			long start = number(q, "startTime"), end = number(q, "endTime");
			if (end <= start) {
				throw new Fail(102, "时段不正确");
			}
			Slot s = slotAt(c, start);
			if (s == null) {
				s = new Slot();
				s.id = nextId();
				s.coach = c;
				s.start = start;
				s.end = end;
				s.createTime = now();
				slots.put(s.id, s);
			} else if (!s.status.equals("open")) {
				throw new Fail(108, "该时段已有学员预约");
			}
			return obj("privateEducationId", s.id);
		}
		case "privateEducation/close": {
			Slot s = slotAt(coach(q), number(q, "startTime"));
			if (s == null) {
				throw new Fail(107, "该时段尚未开启");
			} else if (!s.status.equals("open")) {
				throw new Fail(108, "该时段已有学员预约,不能关闭");
			}
			slots.remove(s.id);
			return null;
		}
		case "privateEducation/get": {
			Slot s = slot(q.p("privateEducationId"));
			Person t = s.trainee == null ? new Person() : s.trainee;
			return obj("appointmentUserInfo", t.json(), "venue", obj("name", s.venue), "startTime", str(s.start),
					"endTime", str(s.end), "createTime", str(s.createTime), "status", s.status);
		}
		case "privateEducation/result": {
			Coach c = coach(q);
			Slot s = slot(q.p("privateEducationId"));
			if (s.coach != c) {
				throw new Fail(107, "预约不存在");
			} else if (!s.status.equals("request")) {
				throw new Fail(108, "该预约已处理");
			}
			if (q.p("result").equals("accept")) {
				s.status = "reserved";
				int price = c.exam == null || c.exam.price.isEmpty() ? 0 : Integer.parseInt(c.exam.price);
				c.balance += price;
				c.incomes.add(obj("showMessage", "私教课收入-" + s.trainee.nickname, "time", str(now()),
						"money", "+" + price));
			} else if (q.p("result").equals("refuse")) {
				s.status = "open";
				s.trainee = null;
				s.venue = "";
			} else {
				throw new Fail(102, "result 只能是 accept 或 refuse");
			}
			return null;
		}
		case "notice/getUnreadNum": {
			Coach c = coach(q);
			int requests = 0;
			for (Slot s : slots.values()) {
				if (s.coach == c && s.status.equals("request")) {
					requests++;
				}
			}
			return obj("privateEducation", str(requests), "tuan", str(joins(c) - c.seenJoins),
					"own", obj("income", str(c.incomes.size() - c.seenIncome),
							"notice", str(c.notices.size() - c.seenNotices),
							"ealuation", str(comments(c).size() - c.seenComments)));
		}

		// group classes
		case "tuan/getList": {
			// 115 only without a certification: a coach waiting for (or refused) approval sees the list
			Coach c = coach(q);
			exam(c);
			List<Object> list = new ArrayList<Object>();
			for (Tuan t : tuans.values()) {
				if (t.coach == c) {
					List<Object> photos = new ArrayList<Object>();
					for (Person p : t.members) {
						photos.add(p.json());
					}
					list.add(0, obj("id", t.id, "name", t.name, "price", t.price, "venue", obj("name", t.venue[1]),
							"startTime", str(t.start), "endTime", str(t.end), "totalUserNum", str(t.num),
							"yuyueUserNum", str(t.members.size()), "userPhotoList", photos));
				}
			}
			c.seenJoins = joins(c);
			return page(list, q);
		}
		case "tuan/get": {
			Tuan t = tuan(q.p("id"));
			int stars = 0;
			for (Comment m : t.comments) {
				stars += Integer.parseInt(m.evaluation);
			}
			return obj("id", t.id, "name", t.name, "content", t.content, "note", t.note, "propaganda", t.propaganda,
					"startTime", str(t.start), "endTime", str(t.end), "venue", t.venue[1], "price", t.price,
					"totalUserNum", str(t.num), "yuyueUserNum", str(t.members.size()),
					"commentNum", str(t.comments.size()),
					"evaluation", str(t.comments.isEmpty() ? 0 : Math.round((float) stars / t.comments.size())));
		}
		case "tuan/publish": {
			Coach c = passed(coach(q));
			Tuan t = new Tuan();
			t.coach = c;
			t.name = need(q, "name");
			t.start = number(q, "startTime");
			t.end = number(q, "endTime");
			if (t.end <= t.start) {
				throw new Fail(102, "结束时间须晚于开始时间");
			}
			t.venue = Catalogue.venue(q.p("venue"));
			if (t.venue == null) {
				throw new Fail(107, "场馆不存在");
			}
			t.num = (int) number(q, "num");
			t.price = need(q, "price");
			t.content = q.p("content");
			t.note = q.p("note");
			t.propaganda = q.p("propaganda");
			t.id = nextId();
			tuans.put(t.id, t);
			return obj("id", t.id);
		}
		case "tuan/getEvaluateList": {
			String id = need(q, "id");
			List<Comment> list;
			if (tuans.containsKey(id)) {
				list = new ArrayList<Comment>(tuans.get(id).comments);
			} else if (tokens.containsKey(id)) {
				Coach c = tokens.get(id);
				list = comments(c);
				c.seenComments = list.size();
			} else {
				throw new Fail(107, "课程不存在");
			}
			Collections.reverse(list);
			List<Object> out = new ArrayList<Object>();
			for (Comment m : list) {
				out.add(obj("name", m.name, "photo", m.photo, "content", m.content, "time", str(m.time),
						"evaluation", m.evaluation, "photoList", m.photoList));
			}
			return page(out, q);
		}

		// me
		case "coach/getIncomeList": {
			Coach c = coach(q);
			c.seenIncome = c.incomes.size();
			List<Object> list = new ArrayList<Object>(c.incomes);
			Collections.reverse(list);
			return obj("balance", str(c.balance), "incomeList", page(list, q));
		}
		case "coach/withdrawRequest": {
			Coach c = coach(q);
			int num = (int) number(q, "num");
			String bank = need(q, "bankName");
			need(q, "card");
			if (num <= 0) {
				throw new Fail(102, "提现金额不正确");
			} else if (num > c.balance) {
				throw new Fail(108, "余额不足");
			}
			c.balance -= num;
			c.incomes.add(obj("showMessage", "提现-" + bank, "time", str(now()), "money", "-" + num));
			c.seenIncome++;
			return obj("balance", str(c.balance));
		}
		case "notice/getList": {
			Coach c = coach(q);
			c.seenNotices = c.notices.size();
			List<Object> list = new ArrayList<Object>(c.notices);
			Collections.reverse(list);
			return page(list, q);
		}
		case "coach/getProfile": {
			Coach c = coach(q);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			for (String k : PROFILE_KEYS) {
				data.put(k, c.profile.containsKey(k) ? c.profile.get(k) : "");
			}
			return data;
		}
		case "coach/updateProfile": {
			Coach c = coach(q);
			for (String k : PROFILE_KEYS) {
				if (q.has(k)) {
					c.profile.put(k, q.p(k));
				}
			}
			return null;
		}
		case "coach/getEducationResource": {
			Coach c = coach(q);
			String type = q.p("type");
			List<Object> list = new ArrayList<Object>();
			for (Resource r : resources) {
				if (r.coach == c && r.type.equals(type)) {
					list.add(type.equals("video") ? obj("id", r.id, "url", r.url, "cover", r.cover)
							: obj("id", r.id, "url", r.url));
				}
			}
			return list;
		}
		case "coach/deleteEducationResource": {
			Coach c = coach(q);
			for (Resource r : resources) {
				if (r.coach == c && r.id.equals(q.p("id"))) {
					resources.remove(r);
					return null;
				}
			}
			throw new Fail(107, "资源不存在");
		}

		// the stand-in's own routes: what others do on the platform, and what the app never shows
		case "standin/lastCode": {
			String code = lastCodes.get(q.p("phoneNum"));
			if (code == null) {
				throw new Fail(107, "没有发给该手机号的验证码");
			}
			return code;
		}
		case "standin/register": {
			String phone = phone(q);
			if (coaches.containsKey(phone)) {
				throw new Fail(105, "手机号已经被注册,用户名已经存在.");
			}
			return tokenInfo(register(phone, BackendStandIn.md5(need(q, "password"))));
		}
		case "standin/pushInfo": {
			Coach c = byPhone(q);
			return obj("pushUserId", c.pushUserId, "pushChannelId", c.pushChannelId);
		}
		case "standin/city":
			return exam(byPhone(q)).city;
		case "standin/examine": {
			Coach c = byPhone(q);
			if (c.exam == null) {
				// a coach examined without a submitted form: an empty one, with the name and venues given
				c.exam = emptyExam(c);
				c.exam.name = q.p("name");
				c.exam.venueIds = known(ids(q.p("venuesList")), Catalogue.VENUES);
			}
			Exam e = c.exam;
			String result = q.p("result");
			if (result.equals("pass") || result.equals(PASSED)) {
				String price = q.has("price") ? q.p("price") : e.price.isEmpty() ? "200" : e.price;
				e.price = String.valueOf(Integer.parseInt(price));
				e.result = PASSED;
			} else if (result.equals("refuse") || result.equals(REFUSED)) {
				e.result = REFUSED;
			} else {
				throw new Fail(102, "result 只能是 pass 或 refuse");
			}
			return obj("result", e.result, "price", e.price);
		}
		case "standin/book": {
			Slot s = null;
			if (q.has("privateEducationId")) {
				s = slot(q.p("privateEducationId"));
			} else {
				Coach c = byPhone(q);
				for (Slot o : slots.values()) {
					if (o.coach == c && o.status.equals("open")
							&& (q.has("startTime") ? o.start == number(q, "startTime") : s == null || o.start < s.start)) {
						s = o;
					}
				}
				if (s == null) {
					throw new Fail(107, "没有开启的时段");
				}
			}
			if (!s.status.equals("open")) {
				throw new Fail(108, "该时段已有学员预约");
			}
			s.trainee = person(q);
			s.venue = q.has("venue") ? q.p("venue") : firstVenue(s.coach);
			s.status = "request";
			s.createTime = now();
			return obj("privateEducationId", s.id);
		}
		case "standin/joinClass": {
			Tuan t = tuanOf(q);
			if (t.members.size() >= t.num) {
				throw new Fail(108, "名额已满");
			}
			t.members.add(person(q));
			return obj("id", t.id, "yuyueUserNum", str(t.members.size()));
		}
		case "standin/comment": {
			Tuan t = tuanOf(q);
			Comment m = new Comment();
			m.name = need(q, "name");
			m.photo = q.p("photo");
			m.content = q.p("content");
			m.evaluation = String.valueOf(Math.max(0, Math.min(5, (int) number(q, "evaluation"))));
			m.photoList = ids(q.p("photoList"));
			m.time = now();
			t.comments.add(m);
			return obj("id", t.id, "commentNum", str(t.comments.size()));
		}
		case "standin/notice": {
			Map<String, Object> notice = obj("content", need(q, "content"), "createTime", str(now()));
			for (Coach c : q.has("phoneNum") ? Collections.singletonList(byPhone(q)) : coaches.values()) {
				c.notices.add(notice);
			}
			return null;
		}
		case "standin/failNext":
			failing.add(need(q, "route"));
			return null;
		default:
			throw new Fail(110, "未知接口: " + q.route);
		}
	}

	// helpers

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String str(long n) {
		return String.valueOf(n);
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String need(BackendStandIn.Req q, String key) {
		if (q.p(key).isEmpty()) {
			throw new Fail(102, "缺少参数 " + key);
		}
		return q.p(key);
	}

	private static long number(BackendStandIn.Req q, String key) {
		try {
			return Long.parseLong(q.p(key).trim());
		} catch (NumberFormatException e) {
			throw new Fail(102, "参数 " + key + " 须为整数");
		}
	}

	/** Splits "3,7" into ids, dropping empty pieces. */
	private static List<String> ids(String joined) {
		List<String> list = new ArrayList<String>();
		for (String id : joined.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/** The ids that name a catalogue row. */
	private static List<String> known(List<String> ids, String[][] rows) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			if (Catalogue.find(rows, id) != null) {
				list.add(id);
			}
		}
		return list;
	}

	private static String phone(BackendStandIn.Req q) {
		String phone = q.p("phoneNum");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(100, "手机号格式不正确");
		}
		return phone;
	}

	private String newCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		lastCodes.put(phone, code);
		return code;
	}

	private static void checkCode(Map<String, String> codes, String phone, String code) {
		if (!code.equals(codes.get(phone))) {
			throw new Fail(103, "验证码错误");
		}
	}

	private Coach register(String phone, String password) {
		Coach c = new Coach();
		c.phone = phone;
		c.password = password;
		c.imAccount = "coach" + phone;
		c.imPassword = UUID.randomUUID().toString().substring(0, 8);
		coaches.put(phone, c);
		return c;
	}

	/** A fresh token (older ones stay valid) with the IM account; imPassword in Base64. */
	private Map<String, Object> tokenInfo(Coach c) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, c);
		return obj("accessToken", token, "imAccount", c.imAccount,
				"imPassword", Base64.getEncoder().encodeToString(c.imPassword.getBytes(BackendStandIn.UTF_8)));
	}

	private Coach coach(BackendStandIn.Req q) {
		Coach c = tokens.get(q.p("accessToken"));
		if (c == null) {
			throw new Fail(101, "登录已失效,请重新登录");
		}
		return c;
	}

	private Coach registered(BackendStandIn.Req q) {
		Coach c = coaches.get(phone(q));
		if (c == null) {
			throw new Fail(107, "该手机号尚未注册");
		}
		return c;
	}

	private Coach byPhone(BackendStandIn.Req q) {
		Coach c = coaches.get(q.p("phoneNum"));
		if (c == null) {
			throw new Fail(107, "该手机号尚未注册");
		}
		return c;
	}

	private static Exam exam(Coach c) {
		if (c.exam == null) {
			throw new Fail(115, "请完善教练审核资质");
		}
		return c.exam;
	}

	private static Exam emptyExam(Coach c) {
		Exam e = new Exam();
		e.photo = e.name = e.age = e.identificationNum = e.city = e.front = e.back = "";
		e.phoneNum = c.phone;
		e.specialityIds = new ArrayList<String>();
		e.venueIds = new ArrayList<String>();
		e.createTime = now();
		return e;
	}

	private static Coach passed(Coach c) {
		if (c.exam == null || !c.exam.result.equals(PASSED)) {
			throw new Fail(115, "请完善教练审核资质");
		}
		return c;
	}

	private static String firstVenue(Coach c) {
		return c.exam == null || c.exam.venueIds.isEmpty() ? "" : Catalogue.venue(c.exam.venueIds.get(0))[1];
	}

	/** The trainee named by nickname, photo, imAccount; remembered for user/getUserProfile. */
	private Person person(BackendStandIn.Req q) {
		Person p = new Person();
		p.nickname = need(q, "nickname");
		p.photo = q.p("photo");
		p.imAccount = need(q, "imAccount");
		people.put(p.imAccount, p);
		return p;
	}

	private Slot slot(String id) {
		Slot s = slots.get(id);
		if (s == null) {
			throw new Fail(107, "预约不存在");
		}
		return s;
	}

	private Slot slotAt(Coach c, long start) {
		for (Slot s : slots.values()) {
			if (s.coach == c && s.start == start) {
				return s;
			}
		}
		return null;
	}

	private Tuan tuan(String id) {
		Tuan t = tuans.get(id);
		if (t == null) {
			throw new Fail(107, "课程不存在");
		}
		return t;
	}

	/** The class of id, or the newest class of the coach phoneNum (named className, when given). */
	private Tuan tuanOf(BackendStandIn.Req q) {
		if (q.has("id")) {
			return tuan(q.p("id"));
		}
		Coach c = byPhone(q);
		Tuan found = null;
		for (Tuan t : tuans.values()) {
			if (t.coach == c && (!q.has("className") || t.name.equals(q.p("className")))) {
				found = t;
			}
		}
		if (found == null) {
			throw new Fail(107, "课程不存在");
		}
		return found;
	}

	private int joins(Coach c) {
		int n = 0;
		for (Tuan t : tuans.values()) {
			if (t.coach == c) {
				n += t.members.size();
			}
		}
		return n;
	}

	/** All comments on the coach's classes, oldest first. */
	private List<Comment> comments(Coach c) {
		List<Comment> list = new ArrayList<Comment>();
		for (Tuan t : tuans.values()) {
			if (t.coach == c) {
				list.addAll(t.comments);
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return Long.compare(a.time, b.time);
			}
		});
		return list;
	}

	/** Catalogue venues matching keyword, nearest first (lat/lng swapped back when they come the other way). */
	private List<Object> venues(BackendStandIn.Req q) {
		final double lat = coordinate(q.p("lat")), lng = coordinate(q.p("lng"));
		final boolean swapped = lat > lng;
		List<String[]> found = new ArrayList<String[]>();
		for (String[] v : Catalogue.VENUES) {
			if (v[1].contains(q.p("keyword")) || v[2].contains(q.p("keyword"))) {
				found.add(v);
			}
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			Collections.sort(found, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Double.compare(distance(a), distance(b));
				}

				private double distance(String[] v) {
					double dLat = Double.parseDouble(v[3]) - (swapped ? lng : lat);
					double dLng = Double.parseDouble(v[4]) - (swapped ? lat : lng);
					return dLat * dLat + dLng * dLng;
				}
			});
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] v : found) {
			list.add(obj("id", v[0], "name", v[1], "address", v[2]));
		}
		return list;
	}

	private static double coordinate(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** page (1-based, default 1) of num (default 20) items. */
	private static List<Object> page(List<Object> all, BackendStandIn.Req q) {
		int page = q.has("page") ? (int) number(q, "page") : 1;
		int num = q.has("num") ? (int) number(q, "num") : 20;
		int from = Math.max(0, (page - 1) * num);
		return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + num, all.size())));
	}

	/** Stored files are named by their content: jpg, png, mp4 or bin. */
	private static String extension(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return ".jpg";
		} else if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return ".png";
		} else if (b.length > 11 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
			return ".mp4";
		}
		return ".bin";
	}
}
