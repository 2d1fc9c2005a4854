/*
 * Builds, once at class load, a fixed table of 95 Expression objects, each created from a
 * lowercase Latin-letter name and a bracketed tag string. The static block appends every object to
 * expList in a set order and puts the same object into expMap under its bracketed tag, so the list
 * and the map share instances. At the end it publishes both through the final fields exp and
 * listExp, giving ordered access by index and lookup by tag. The class has no methods; all work
 * happens in the static initializer, which the JVM runs once before the class is first used.
 */
package com.dordator.peacock.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionMap {
	/**
	 * Keyed by the full bracketed tag, brackets included, so a lookup needs the exact string
	 * passed to the Expression constructor, and HashMap.get returns null for any other key. It is
	 * created here, above the static block, because Java runs static initializers in textual
	 * order; moving the block above these lines would leave it null when put is first called.
	 */
	static Map<String, Expression> expMap = new HashMap<String, Expression>();
	/**
	 * Keeps the insertion order of the add calls below, so positions are stable: 0 is the amazed
	 * entry and 94 the nan entry. Like expMap, it must exist before the static block runs.
	 */
	static List<Expression> expList = new ArrayList<Expression>();
   /**
    * Blank final assigned exactly once, at the end of the static block; it refers to the same
    * HashMap as expMap, not a copy, so final fixes only the reference and entries can still change
    * through either name.
    */
   public static final Map<String, Expression> exp ;
   /**
    * Same aliasing as exp: after initialization it is the expList object itself, holding all 95
    * entries in order.
    */
   public static final List<Expression> listExp ;
	
	static{

		// First group of ten: each constructor takes the Latin-letter name first and the bracketed
		// tag second. Every group repeats the same three steps, create, append to the list, put
		// into the map, and an entry added later must do all three or the list and the map
		// disagree.
		Expression amazedExpression = new Expression("amazed", "[惊讶]");
		Expression piezuiExpression = new Expression("piezui", "[撇嘴]");
		Expression seExpression = new Expression("se", "[色]");
		Expression fadaiExpression = new Expression("fadai", "[发呆]");
		Expression deyiExpression = new Expression("deyi", "[得意]");
		Expression liuleiExpression = new Expression("liulei", "[流泪]");
		Expression haixiuExpression = new Expression("haixiu", "[害羞]");
		Expression bizuiExpression = new Expression("bizui", "[闭嘴]");
		Expression shuiExpression = new Expression("shui", "[睡觉]");
		Expression dakuExpression = new Expression("daku", "[大哭]");

		// Fills list positions 0 to 9 in this order; reordering these lines shifts every index
		// that depends on position.
		expList.add(amazedExpression);
		expList.add(piezuiExpression);
		expList.add(seExpression);
		expList.add(fadaiExpression);
		expList.add(deyiExpression);
		expList.add(liuleiExpression);
		expList.add(haixiuExpression);
		expList.add(bizuiExpression);
		expList.add(shuiExpression);
		expList.add(dakuExpression);
		
		// Each key repeats the second constructor argument of the object it maps to; HashMap.put
		// replaces any earlier value for an equal key, so a repeated tag would leave the map with
		// fewer entries than the list's 95.
		expMap.put("[惊讶]", amazedExpression);
		expMap.put("[撇嘴]", piezuiExpression);
		expMap.put("[色]", seExpression);
		expMap.put("[发呆]", fadaiExpression);
		expMap.put("[得意]", deyiExpression);
		expMap.put("[流泪]", liuleiExpression);
		expMap.put("[害羞]", haixiuExpression);
		expMap.put("[闭嘴]", bizuiExpression);
		expMap.put("[睡觉]", shuiExpression);
		expMap.put("[大哭]", dakuExpression);
		
		// Second group; these ten follow the first in the list.
		Expression gangaExpression = new Expression("ganga", "[尴尬]");
		Expression fanuExpression = new Expression("fanu", "[发怒]");
		Expression tiaopiExpression = new Expression("tiaopi", "[调皮]");
		Expression ciyaExpression = new Expression("ciya", "[呲牙]");
		Expression weixiaoExpression = new Expression("weixiao", "[微笑]");
		Expression nanguoExpression = new Expression("nanguo", "[难过]");
		Expression kuExpression = new Expression("ku", "[酷]");
		Expression feidianExpression = new Expression("feidian", "[非典]");
		Expression zhuakuangExpression = new Expression("zhuakuang", "[抓狂]");
		Expression tuExpression = new Expression("tu", "[吐]");
		
		// Positions 10 to 19, since the list already holds ten items.
		expList.add(gangaExpression);
		expList.add(fanuExpression);
		expList.add(tiaopiExpression);
		expList.add(ciyaExpression);
		expList.add(weixiaoExpression);
		expList.add(nanguoExpression);
		expList.add(kuExpression);
		expList.add(feidianExpression);
		expList.add(zhuakuangExpression);
		expList.add(tuExpression);
		
		
		// Map keys for the second group; a HashMap ignores the order of these puts, only the key
		// text matters.
		expMap.put("[尴尬]", gangaExpression);
		expMap.put("[发怒]", fanuExpression);
		expMap.put("[调皮]", tiaopiExpression);
		expMap.put("[呲牙]", ciyaExpression);
		expMap.put("[微笑]", weixiaoExpression);
		expMap.put("[难过]", nanguoExpression);
		expMap.put("[酷]", kuExpression);
		expMap.put("[非典]", feidianExpression);
		expMap.put("[抓狂]", zhuakuangExpression);
		expMap.put("[吐]", tuExpression);
		
		// Third group; the first arguments are only names, while map lookups go through the
		// bracketed second argument.
		Expression touxiaoExpression = new Expression("touxiao", "[偷笑]");
		Expression keaiExpression = new Expression("keai", "[可爱]");
		Expression baiyanExpression = new Expression("baiyan", "[白眼]");
		Expression aomanExpression = new Expression("aoman", "[傲慢]");
		Expression jieExpression = new Expression("jie", "[饥饿]");
		Expression kunExpression = new Expression("kun", "[困]");
		Expression jingkongExpression = new Expression("jingkong", "[惊恐]");
		Expression liuhanExpression = new Expression("liuhan", "[流汗]");
		Expression hanxiaoExpression = new Expression("hanxiao", "[憨笑]");
		Expression dabingExpression = new Expression("dabing", "[大兵]");
		
		// Positions 20 to 29 of the list.
		expList.add(touxiaoExpression);
		expList.add(keaiExpression);
		expList.add(baiyanExpression);
		expList.add(aomanExpression);
		expList.add(jieExpression);
		expList.add(kunExpression);
		expList.add(jingkongExpression);
		expList.add(liuhanExpression);
		expList.add(hanxiaoExpression);
		expList.add(dabingExpression);
		
		expMap.put("[偷笑]", touxiaoExpression);
		expMap.put("[可爱]", keaiExpression);
		expMap.put("[白眼]", baiyanExpression);
		expMap.put("[傲慢]", aomanExpression);
		expMap.put("[饥饿]", jieExpression);
		expMap.put("[困]", kunExpression);
		expMap.put("[惊恐]", jingkongExpression);
		expMap.put("[流汗]", liuhanExpression);
		expMap.put("[憨笑]", hanxiaoExpression);
		expMap.put("[大兵]", dabingExpression);
		
		Expression fendouExpression = new Expression("fendou", "[奋斗]");
		Expression zhoumaExpression = new Expression("zhouma", "[咒骂]");
		Expression yiwenExpression = new Expression("yiwen", "[疑问]");
		Expression xuExpression = new Expression("xu", "[嘘]");
		Expression yunExpression = new Expression("yun", "[晕]");
		Expression zhemoExpression = new Expression("zhemo", "[折磨]");
		Expression shuaiExpression = new Expression("shuai", "[衰]");
		Expression kulouExpression = new Expression("kulou", "[骷髅]");
		Expression qiaodaExpression = new Expression("qiaoda", "[敲打]");
		Expression zaijianExpression = new Expression("zaijian", "[再见]");
		
		// Positions 30 to 39 of the list.
		expList.add(fendouExpression);
		expList.add(zhoumaExpression);
		expList.add(yiwenExpression);
		expList.add(xuExpression);
		expList.add(yunExpression);
		expList.add(zhemoExpression);
		expList.add(shuaiExpression);
		expList.add(kulouExpression);
		expList.add(qiaodaExpression);
		expList.add(zaijianExpression);
		
		
		expMap.put("[奋斗]", fendouExpression);
		expMap.put("[咒骂]", zhoumaExpression);
		expMap.put("[疑问]", yiwenExpression);
		expMap.put("[嘘]", xuExpression);
		expMap.put("[晕]", yunExpression);
		expMap.put("[折磨]", zhemoExpression);
		expMap.put("[衰]", shuaiExpression);
		expMap.put("[骷髅]", kulouExpression);
		expMap.put("[敲打]", qiaodaExpression);
		expMap.put("[再见]", zaijianExpression);
		
		
		Expression shanrenExpression = new Expression("shanren", "[闪人]");
		Expression fadouExpression = new Expression("fadou", "[发抖]");
		Expression aiqingExpression = new Expression("aiqing", "[爱情]");
		Expression tiaoExpression = new Expression("tiao", "[跳]");
		Expression zhaoExpression = new Expression("zhao", "[找]");
		Expression meimeiExpression = new Expression("meimei", "[美眉]");
		Expression zhutouExpression = new Expression("zhutou", "[猪头]");
		Expression maoExpression = new Expression("mao", "[猫咪]");
		Expression xiaogouExpression = new Expression("xiaogou", "[小狗]");
		Expression yongbaoExpression = new Expression("yongbao", "[拥抱]");
		
		
		// Positions 40 to 49 of the list.
		expList.add(shanrenExpression);
		expList.add(fadouExpression);
		expList.add(aiqingExpression);
		expList.add(tiaoExpression);
		expList.add(zhaoExpression);
		expList.add(meimeiExpression);
		expList.add(zhutouExpression);
		expList.add(maoExpression);
		expList.add(xiaogouExpression);
		expList.add(yongbaoExpression);
		
		
		expMap.put("[闪人]", shanrenExpression);
		expMap.put("[发抖]", fadouExpression);
		expMap.put("[爱情]", aiqingExpression);
		expMap.put("[跳]", tiaoExpression);
		expMap.put("[找]", zhaoExpression);
		expMap.put("[美眉]", meimeiExpression);
		expMap.put("[猪头]", zhutouExpression);
		expMap.put("[猫咪]", maoExpression);
		expMap.put("[小狗]", xiaogouExpression);
		expMap.put("[拥抱]", yongbaoExpression);
		
		
		Expression qianExpression = new Expression("qian", "[钱]");
		Expression dengpaoExpression = new Expression("dengpao", "[灯泡]");
		Expression jiubeiExpression = new Expression("jiubei", "[酒杯]");
		Expression dangaoExpression = new Expression("dangao", "[蛋糕]");
		Expression shandianExpression = new Expression("shandian", "[闪电]");
		Expression zhadanExpression = new Expression("zhadan", "[炸弹]");
		Expression daoExpression = new Expression("dao", "[刀]");
		Expression zuqiuExpression = new Expression("zuqiu", "[足球]");
		Expression yinyueExpression = new Expression("yinyue", "[音乐]");
		Expression bianbianExpression = new Expression("bianbian", "[便便]");
		
		// Positions 50 to 59 of the list.
		expList.add(qianExpression);
		expList.add(dengpaoExpression);
		expList.add(jiubeiExpression);
		expList.add(dangaoExpression);
		expList.add(shandianExpression);
		expList.add(zhadanExpression);
		expList.add(daoExpression);
		expList.add(zuqiuExpression);
		expList.add(yinyueExpression);
		expList.add(bianbianExpression);
		
		
		expMap.put("[钱]", qianExpression);
		expMap.put("[灯泡]", dengpaoExpression);
		expMap.put("[酒杯]", jiubeiExpression);
		expMap.put("[蛋糕]", dangaoExpression);
		expMap.put("[闪电]", shandianExpression);
		expMap.put("[炸弹]", zhadanExpression);
		expMap.put("[刀]", daoExpression);
		expMap.put("[足球]", zuqiuExpression);
		expMap.put("[音乐]", yinyueExpression);
		expMap.put("[便便]", bianbianExpression);
		
		
		Expression kafeiExpression = new Expression("kafei", "[咖啡]");
		Expression fanExpression = new Expression("fan", "[饭]");
		Expression yaowanExpression = new Expression("yaowan", "[药丸]");
		Expression meiguiExpression = new Expression("meigui", "[玫瑰]");
		Expression diaoxieExpression = new Expression("diaoxie", "[凋谢]");
		Expression wenExpression = new Expression("wen", "[吻]");
		Expression aixinExpression = new Expression("aixin", "[爱心]");
		Expression xinsuiExpression = new Expression("xinsui", "[心碎]");
		Expression huiyiExpression = new Expression("huiyi", "[会议]");
		Expression liwuExpression = new Expression("liwu", "[礼物]");
		
		// Positions 60 to 69 of the list.
		expList.add(kafeiExpression);
		expList.add(fanExpression);
		expList.add(yaowanExpression);
		expList.add(meiguiExpression);
		expList.add(diaoxieExpression);
		expList.add(wenExpression);
		expList.add(aixinExpression);
		expList.add(xinsuiExpression);
		expList.add(huiyiExpression);
		expList.add(liwuExpression);
		
		expMap.put("[咖啡]", kafeiExpression);
		expMap.put("[饭]", fanExpression);
		expMap.put("[药丸]", yaowanExpression);
		expMap.put("[玫瑰]", meiguiExpression);
		expMap.put("[凋谢]", diaoxieExpression);
		expMap.put("[吻]", wenExpression);
		expMap.put("[爱心]", aixinExpression);
		expMap.put("[心碎]", xinsuiExpression);
		expMap.put("[会议]", huiyiExpression);
		expMap.put("[礼物]", liwuExpression);
		
		
		Expression dianhuaExpression = new Expression("dianhua", "[电话]");
		Expression shijianExpression = new Expression("shijian", "[时间]");
		Expression youjianExpression = new Expression("youjian", "[邮件]");
		Expression dianshiExpression = new Expression("dianshi", "[电视]");
		Expression taiyangExpression = new Expression("taiyang", "[太阳]");
		Expression yueliangExpression = new Expression("yueliang", "[月亮]");
		Expression qiangExpression = new Expression("qiang", "[强]");
		Expression ruoExpression = new Expression("ruo", "[弱]");
		Expression woshouExpression = new Expression("woshou", "[握手]");
		Expression shengliExpression = new Expression("shengli", "[胜利]");
		
		// Positions 70 to 79 of the list.
		expList.add(dianhuaExpression);
		expList.add(shijianExpression);
		expList.add(youjianExpression);
		expList.add(dianshiExpression);
		expList.add(taiyangExpression);
		expList.add(yueliangExpression);
		expList.add(qiangExpression);
		expList.add(ruoExpression);
		expList.add(woshouExpression);
		expList.add(shengliExpression);
		
		
		expMap.put("[电话]", dianhuaExpression);
		expMap.put("[时间]", shijianExpression);
		expMap.put("[邮件]", youjianExpression);
		expMap.put("[电视]", dianshiExpression);
		expMap.put("[太阳]", taiyangExpression);
		expMap.put("[月亮]", yueliangExpression);
		expMap.put("[强]", qiangExpression);
		expMap.put("[弱]", ruoExpression);
		expMap.put("[握手]", woshouExpression);
		expMap.put("[胜利]", shengliExpression);
		
		// This group has nine entries rather than ten, which is why later positions no longer
		// start at multiples of ten.
		Expression duoduoExpression = new Expression("duoduo", "[多多]");
		Expression meinvExpression = new Expression("meinv", "[美女]");
		Expression hanliangExpression = new Expression("hanliang", "[汉良]");
		Expression maomaoExpression = new Expression("maomao", "[毛毛]");
		Expression feiwenExpression = new Expression("feiwen", "[飞吻]");
		Expression ohuoExpression = new Expression("ohuo", "[怄火]");
		Expression baijiuExpression = new Expression("baijiu", "[白酒]");
		Expression qishuiExpression = new Expression("qishui", "[汽水]");
		Expression xiguaExpression = new Expression("xigua", "[西瓜]");
		
		// Positions 80 to 88, one short of a full block of ten.
		expList.add(duoduoExpression);
		expList.add(meinvExpression);
		expList.add(hanliangExpression);
		expList.add(maomaoExpression);
		expList.add(feiwenExpression);
		expList.add(ohuoExpression);
		expList.add(baijiuExpression);
		expList.add(qishuiExpression);
		expList.add(xiguaExpression);
		
		// Nine keys to match the nine list appends above, keeping both collections at 89 entries
		// so far.
		expMap.put("[多多]", duoduoExpression);
		expMap.put("[美女]", meinvExpression);
		expMap.put("[汉良]", hanliangExpression);
		expMap.put("[毛毛]", maomaoExpression);
		expMap.put("[飞吻]", feiwenExpression);
		expMap.put("[怄火]", ohuoExpression);
		expMap.put("[白酒]", baijiuExpression);
		expMap.put("[汽水]", qishuiExpression);
		expMap.put("[西瓜]", xiguaExpression);
		
		
		// Last group of six, bringing the total to 8 × 10 + 9 + 6 = 95 entries.
		Expression xiayuExpression = new Expression("xiayu", "[下雨]");
		Expression duoyunExpression = new Expression("duoyun", "[多云]");
		Expression xuerenExpression = new Expression("xueren", "[雪人]");
		Expression xingxingExpression = new Expression("xingxing", "[星星]");
		Expression nvExpression = new Expression("nv", "[女]");
		Expression nanExpression = new Expression("nan", "[男]");
		
		// Positions 89 to 94; listExp.get(95) or any higher index throws
		// IndexOutOfBoundsException.
		expList.add(xiayuExpression);
		expList.add(duoyunExpression);
		expList.add(xuerenExpression);
		expList.add(xingxingExpression);
		expList.add(nvExpression);
		expList.add(nanExpression);
		
		// Final six keys; after these the map holds 95 keys, one per distinct tag.
		expMap.put("[下雨]", xiayuExpression);
		expMap.put("[多云]", duoyunExpression);
		expMap.put("[雪人]",  xuerenExpression);
		expMap.put("[星星]",  xingxingExpression);
		expMap.put("[女]",  nvExpression);
		expMap.put("[男]",  nanExpression);
		
		// Each blank final must be assigned exactly once during static initialization, or the
		// class fails to compile; exp now names the same 95-key map.
		exp=expMap;
		
		// listExp now aliases expList, so listExp.size() is 95.
		listExp = expList;
	}
}
