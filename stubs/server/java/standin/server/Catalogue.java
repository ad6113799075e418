// Stand-in of the app's backend server: the small catalogue the platform holds (specialities, venues, hot cities).
package standin.server;

final class Catalogue {

	private Catalogue() {
	}

	/** {id, name} */
	static final String[][] SPECIALITIES = {
			{ "1", "瑜伽" }, { "2", "普拉提" }, { "3", "减脂塑形" }, { "4", "增肌" },
			{ "5", "拳击" }, { "6", "游泳" }, { "7", "舞蹈" }, { "8", "康复训练" } };

	/** {id, name, address, lat, lng} */
	static final String[][] VENUES = {
			{ "1", "朝阳大悦城健身中心", "北京市朝阳区朝阳北路101号", "39.924", "116.518" },
			{ "2", "国贸一号健身馆", "北京市朝阳区建国门外大街1号", "39.909", "116.459" },
			{ "3", "中关村体育中心", "北京市海淀区中关村大街27号", "39.983", "116.316" },
			{ "4", "西单运动馆", "北京市西城区西单北大街120号", "39.912", "116.374" },
			{ "5", "望京游泳健身馆", "北京市朝阳区望京街9号", "39.996", "116.481" },
			{ "6", "徐家汇体育公园", "上海市徐汇区漕溪北路1111号", "31.181", "121.437" },
			{ "7", "静安健身中心", "上海市静安区南京西路1601号", "31.225", "121.447" },
			{ "8", "陆家嘴运动馆", "上海市浦东新区世纪大道100号", "31.236", "121.507" },
			{ "9", "天河体育中心健身馆", "广州市天河区天河路299号", "23.137", "113.324" },
			{ "10", "南山健身馆", "深圳市南山区深南大道9668号", "22.540", "113.953" },
			{ "11", "锦江运动馆", "成都市锦江区红星路三段1号", "30.654", "104.081" },
			{ "12", "西湖瑜伽馆", "杭州市西湖区曙光路122号", "30.271", "120.145" },
			{ "13", "Hi Fit 健身工作室", "杭州市西湖区文三路90号", "30.279", "120.130" } };

	/** city:key pairs; each key is one letter A–Z */
	static final String CITIES = "北京:B 上海:S 天津:T 重庆:C 广州:G 深圳:S 成都:C 武汉:W 杭州:H 南京:N "
			+ "西安:X 苏州:S 长沙:C 郑州:Z 青岛:Q 大连:D 厦门:X 合肥:H 济南:J 沈阳:S 哈尔滨:H 昆明:K "
			+ "福州:F 南昌:N 贵阳:G 兰州:L 太原:T 石家庄:S 南宁:N 海口:H 呼和浩特:H 乌鲁木齐:W 银川:Y "
			+ "拉萨:L 宁波:N 无锡:W 佛山:F 东莞:D 珠海:Z 鞍山:A 保定:B 常州:C 温州:W 烟台:Y 扬州:Y "
			+ "洛阳:L 徐州:X 绍兴:S 嘉兴:J 泉州:Q 鄂尔多斯:E 秦皇岛:Q 日照:R 三亚:S 桂林:G 开封:K "
			+ "马鞍山:M 牡丹江:M 盘锦:P 潍坊:W 宜昌:Y 漳州:Z";

	static String[] speciality(String id) {
		return find(SPECIALITIES, id);
	}

	static String[] venue(String id) {
		return find(VENUES, id);
	}

	static String[] find(String[][] rows, String id) {
		for (String[] row : rows) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}
}
