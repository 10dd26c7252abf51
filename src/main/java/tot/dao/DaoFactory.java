/*
 * Keeps one instance of each JDBC-backed DAO class in a private static field and hands it out
 * through a matching static getter. All instances are created by the class's static initializer,
 * in the order the fields are declared, the first time any member of DaoFactory is used. No code
 * here assigns the fields again, so every caller in the program gets the same object for a given
 * DAO, and any state a DAO keeps in its own fields is shared by all callers, including concurrent
 * ones. The getters return the concrete JDBC classes, so callers are tied to these implementations
 * rather than to an abstraction.
 */
package tot.dao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tot.dao.jdbc.AdDaoImplJDBC;
import tot.dao.jdbc.AdminDaoImplJDBC;
import tot.dao.jdbc.AgencyDaoImplJDBC;
import tot.dao.jdbc.AnswerDaoImplJDBC;
import tot.dao.jdbc.AreaDaoImplJDBC;
import tot.dao.jdbc.AreasDaoImplJDBC;
import tot.dao.jdbc.ArticleDaoImplJDBC;
import tot.dao.jdbc.AskDaoImplJDBC;
import tot.dao.jdbc.CategoryDaoImplJDBC;
import tot.dao.jdbc.CityDaoImplJDBC;
import tot.dao.jdbc.CommenDaoImplJDBC;
import tot.dao.jdbc.CongealMoneyDaoImplJDBC;
import tot.dao.jdbc.DbImportDaoImplJDBC;
import tot.dao.jdbc.DownloadCommenDaoImplJDBC;
import tot.dao.jdbc.DownloadDaoImplJDBC;
import tot.dao.jdbc.EbookCommenDaoImplJDBC;
import tot.dao.jdbc.EbookDaoImplJDBC;
import tot.dao.jdbc.EbookLabelDaoImplJDBC;
import tot.dao.jdbc.EduCommenDaoImplJDBC;
import tot.dao.jdbc.EduDownloadDaoImplJDBC;
import tot.dao.jdbc.EduGradeDaoImplJDBC;
import tot.dao.jdbc.EduSubjectDaoImplJDBC;
import tot.dao.jdbc.EduVersionDaoImplJDBC;
import tot.dao.jdbc.FetchDaoImplJDBC;
import tot.dao.jdbc.FlinkDaoImplJDBC;
import tot.dao.jdbc.FloorDaoImplJDBC;
import tot.dao.jdbc.FloorLevelDaoImplJDBC;
import tot.dao.jdbc.FloorNewsDaoImplJDBC;
import tot.dao.jdbc.FunctionDaoImplJDBC;
import tot.dao.jdbc.GatherDaoImplJdbc;
import tot.dao.jdbc.GatherHisDaoImplJDBC;
import tot.dao.jdbc.GuestbookDaoImplJDBC;
import tot.dao.jdbc.HouseDaoImplJDBC;
import tot.dao.jdbc.HxDaoImplJDBC;
import tot.dao.jdbc.IndustryDaoImplJDBC;
import tot.dao.jdbc.InfoTypeDaoImplJDBC;
import tot.dao.jdbc.KeywordsDaoImplJDBC;
import tot.dao.jdbc.LabelDaoImplJDBC;
import tot.dao.jdbc.MemberDaoImplJDBC;
import tot.dao.jdbc.NetOfficeDaoImplJDBC;
import tot.dao.jdbc.PubServerDaoImplJDBC;
import tot.dao.jdbc.RoleDaoImplJDBC;
import tot.dao.jdbc.RoomTypeDaoImplJDBC;
import tot.dao.jdbc.SecondhandDaoImplJDBC;
import tot.dao.jdbc.SlideDaoImplJDBC;
import tot.dao.jdbc.SourceDaoImplJDBC;
import tot.dao.jdbc.SpecialDaoImplJDBC;
import tot.dao.jdbc.StarTeachDaoImplJDBC;
import tot.dao.jdbc.StudentDaoImplJDBC;
import tot.dao.jdbc.TeacherDaoImplJDBC;
import tot.dao.jdbc.TemplateDaoImplJDBC;
import tot.dao.jdbc.TotgbDaoImplJDBC;
import tot.dao.jdbc.TransactionDaoImplJDBC;
import tot.dao.jdbc.TutorNewsDaoImplJDBC;
import tot.dao.jdbc.VideoCommenDaoImplJDBC;
import tot.dao.jdbc.VideoDaoImplJDBC;
import tot.dao.jdbc.VoteDaoImplJDBC;

/**
 * DaoFactory 是从存储对象(例如Member、Article)
 * 的实际存储机制中分离出对象实现的方式。每个Dao的具体实现应当维护自己的内部状态，DaoFactory
 * 只需要一个系统中每个Dao的单件(singleton)实例即可。
 * 
 */
public class DaoFactory {
	private static Log log = LogFactory.getLog(DaoFactory.class);

	// singletons
    private static AdminDaoImplJDBC AdminDao = new AdminDaoImplJDBC();
    /**
     * Fields are initialised top to bottom. If a constructor in this list reads another factory
     * field, it sees that field set only when the field is declared above it; a field declared
     * below is still null at that moment.
     */
    private static CategoryDaoImplJDBC CategoryDao = new CategoryDaoImplJDBC();
    private static TemplateDaoImplJDBC TemplateDao = new TemplateDaoImplJDBC();
    private static SpecialDaoImplJDBC SpecialDao = new SpecialDaoImplJDBC();
    private static LabelDaoImplJDBC LabelDao = new LabelDaoImplJDBC();
    private static ArticleDaoImplJDBC ArticleDao = new ArticleDaoImplJDBC();
    private static RoleDaoImplJDBC RoleDao = new RoleDaoImplJDBC();
    private static VoteDaoImplJDBC VoteDao = new VoteDaoImplJDBC();
    private static AdDaoImplJDBC AdDao = new AdDaoImplJDBC();
    private static CommenDaoImplJDBC CommenDao = new CommenDaoImplJDBC();
    /**
     * The type is spelled GatherDaoImplJdbc, with a lower-case suffix unlike its neighbours, so
     * the import, the field and the getter must all use that exact name.
     */
    private static GatherDaoImplJdbc GatherDao = new GatherDaoImplJdbc();
    private static GatherHisDaoImplJDBC GatherHisDao = new GatherHisDaoImplJDBC();
    private static KeywordsDaoImplJDBC KeywordsDao = new KeywordsDaoImplJDBC();
    private static SourceDaoImplJDBC SourceDao = new SourceDaoImplJDBC();
    /**
     * If any constructor in this list throws, initialisation of the whole class fails. The first
     * access to DaoFactory then throws ExceptionInInitializerError and every later access throws
     * NoClassDefFoundError, so, for example, getAdminDAO stops working because the
     * HouseDaoImplJDBC constructor failed.
     */
    private static MemberDaoImplJDBC MemberDao = new MemberDaoImplJDBC();
    //房产
    private static FlinkDaoImplJDBC FlinkDao = new FlinkDaoImplJDBC();
    /**
     * Each field is typed as the concrete class, not an interface. Changing a DAO's storage
     * therefore means changing this field, its getter's return type and every caller that names
     * the type.
     */
    private static FloorLevelDaoImplJDBC FloorLevelDao = new FloorLevelDaoImplJDBC();
    private static InfoTypeDaoImplJDBC InfoTypeDao = new InfoTypeDaoImplJDBC();
    private static RoomTypeDaoImplJDBC RoomTypeDao = new RoomTypeDaoImplJDBC();
    private static CityDaoImplJDBC CityDao = new CityDaoImplJDBC();
	private static AreaDaoImplJDBC AreaDao = new AreaDaoImplJDBC();
	private static AreasDaoImplJDBC AreasDao = new AreasDaoImplJDBC();
	private static AgencyDaoImplJDBC AgencyDao = new AgencyDaoImplJDBC();
	/**
	 * Adding a DAO takes a new private static field here and a static getter below. The field gets
	 * its instance during class initialisation, so the getter needs no lazy creation or null
	 * check.
	 */
	private static HouseDaoImplJDBC HouseDao = new HouseDaoImplJDBC();
	private static FloorDaoImplJDBC FloorDao = new FloorDaoImplJDBC();
	private static HxDaoImplJDBC HxDao = new HxDaoImplJDBC();
	private static FloorNewsDaoImplJDBC FloorNewsDao = new FloorNewsDaoImplJDBC();
	private static GuestbookDaoImplJDBC GuestbookDao = new GuestbookDaoImplJDBC();
	//行业馆
    private static IndustryDaoImplJDBC IndustryDao = new IndustryDaoImplJDBC();
    //二手市场
    private static SecondhandDaoImplJDBC SecondhandDao = new SecondhandDaoImplJDBC();
    //桃园广播
    private static TotgbDaoImplJDBC totgbdao = new TotgbDaoImplJDBC();
    //数据库备份恢复
    private static  DbImportDaoImplJDBC dbimportdao=new DbImportDaoImplJDBC();
    //首页推荐
    private static  NetOfficeDaoImplJDBC netofficedao=new NetOfficeDaoImplJDBC();
    //交易：需求、企业、供应
    private static TransactionDaoImplJDBC transactiondao=new TransactionDaoImplJDBC();
    /**
     * Declared beneath the trade comment with no comment of its own; like the others it is built
     * eagerly, even if nothing ever calls getFetchDAO.
     */
    private static FetchDaoImplJDBC fetchdao=new FetchDaoImplJDBC();
    //教育：版本、科目、年级
    private static EduVersionDaoImplJDBC eduversiondao=new EduVersionDaoImplJDBC();
    private static EduSubjectDaoImplJDBC edusubjectdao=new EduSubjectDaoImplJDBC();
    private static EduGradeDaoImplJDBC edugradedao=new EduGradeDaoImplJDBC();
    //教育：资料、教材、试题、评点
    private static EduDownloadDaoImplJDBC edudownloaddao=new EduDownloadDaoImplJDBC();
    private static EduCommenDaoImplJDBC educommendao=new EduCommenDaoImplJDBC();
    //电纸书：电子书、电子期刊、评论
    private static EbookDaoImplJDBC ebookdao=new EbookDaoImplJDBC();
    private static EbookLabelDaoImplJDBC ebooklabeldao=new EbookLabelDaoImplJDBC();
    /**
     * Ebook, ebook label and ebook comment each get their own class and instance; the three share
     * no fields through this factory.
     */
    private static EbookCommenDaoImplJDBC ebookcommendao=new EbookCommenDaoImplJDBC();
    //素材：图片、课件、视频、加盟、评论
    private static DownloadDaoImplJDBC downloaddao=new DownloadDaoImplJDBC();
    private static DownloadCommenDaoImplJDBC downloadcommendao=new DownloadCommenDaoImplJDBC();
    
    // 学员 老师
    private static StudentDaoImplJDBC studentdao = new StudentDaoImplJDBC();
    /**
     * Field names mix capitalised and lower-case styles, so search by getter name, not field name,
     * when looking for uses.
     */
    private static TeacherDaoImplJDBC teacherdao = new TeacherDaoImplJDBC();
    //服务器
    private static PubServerDaoImplJDBC pubserverdao = new PubServerDaoImplJDBC();
    //账户管理
    private static CongealMoneyDaoImplJDBC congealmoneydao=new CongealMoneyDaoImplJDBC();
    //计算机专家问答
    private static AskDaoImplJDBC askdao=new AskDaoImplJDBC();
    private static AnswerDaoImplJDBC answerdao=new AnswerDaoImplJDBC();
    //学员报名学堂
    private static StarTeachDaoImplJDBC starteachdao=new StarTeachDaoImplJDBC();
    private static TutorNewsDaoImplJDBC tutornewsdao=new TutorNewsDaoImplJDBC();
    //用户视频信息
    private static VideoDaoImplJDBC videodao=new VideoDaoImplJDBC();
    private static VideoCommenDaoImplJDBC videocommendao=new VideoCommenDaoImplJDBC();
    //幻灯片
    private static SlideDaoImplJDBC slidedao = new SlideDaoImplJDBC();
    //功能
    private static FunctionDaoImplJDBC functiondao = new FunctionDaoImplJDBC();

    /**
     * Returns the field directly with no lock. The JVM's class-initialisation rules make the value
     * written by the static initializer visible to every thread that calls a getter, so reading it
     * needs no synchronisation.
     */
    public static AdminDaoImplJDBC getAdminDAO() {
		return AdminDao;
	}
    public static RoleDaoImplJDBC getRoleDAO() {
		return RoleDao;
	}
	public static CategoryDaoImplJDBC getCategoryDAO() {
		return CategoryDao;
	}
	public static TemplateDaoImplJDBC getTemplateDAO() {
		return TemplateDao;
	}
    public static SpecialDaoImplJDBC getSpecialDAO() {
		return SpecialDao;
	}
    public static LabelDaoImplJDBC getLabelDAO() {
		return LabelDao;
	}
    public static ArticleDaoImplJDBC getArticleDAO() {
		return ArticleDao;
	}
    public static VoteDaoImplJDBC getVoteDAO() {
		return VoteDao;
	}
    public static AdDaoImplJDBC getAdDAO(){
    	return AdDao;
    }
    public static CommenDaoImplJDBC getCommenDAO(){
    	return CommenDao;
    }
    
	/**
	 * Returns the one shared GatherDaoImplJdbc instance, so a caller that changes its state
	 * affects every other caller of this getter.
	 */
	public static GatherDaoImplJdbc getGatherDAO() {
		return GatherDao;
	}
	public static GatherHisDaoImplJDBC getGatherHisDAO() {
		return GatherHisDao;
	}
	public static KeywordsDaoImplJDBC getKeywordsDAO() {
		return KeywordsDao;
	}
	public static SourceDaoImplJDBC getSourceDAO() {
		return SourceDao;
	}
	public static MemberDaoImplJDBC getMemberDAO() {
		return MemberDao;
	}
	public static FloorLevelDaoImplJDBC getFloorLevelDAO() {
		return FloorLevelDao;
	}
	public static InfoTypeDaoImplJDBC getInfoTypeDAO() {
		return InfoTypeDao;
	}
	public static RoomTypeDaoImplJDBC getRoomTypeDAO() {
		return RoomTypeDao;
	}
	
	/**
	 * Area lookups come in two forms, getAreaDAO and getAreasDAO, which return two distinct
	 * classes and instances; they are not aliases of each other.
	 */
	public static CityDaoImplJDBC getCityDAO() {
		return  CityDao;
	}
	public static AreaDaoImplJDBC getAreaDAO() {
		return  AreaDao;
	}
    public static AreasDaoImplJDBC getAreasDAO() {
        return  AreasDao;
    }
	public static AgencyDaoImplJDBC getAgencyDAO() {
		return  AgencyDao;
	}
	public static HouseDaoImplJDBC getHouseDAO() {
		return  HouseDao;
	}
	public static FloorDaoImplJDBC getFloorDAO() {
		return  FloorDao;
	}
	public static HxDaoImplJDBC getHxDAO() {
		return  HxDao;
	}
	public static FloorNewsDaoImplJDBC getFloorNewsDAO() {
		return  FloorNewsDao;
	}
	public static GuestbookDaoImplJDBC getGuestbookDAO() {
		return  GuestbookDao;
	}
	public static IndustryDaoImplJDBC getIndustryDAO() {
		return IndustryDao;
	}
	public static SecondhandDaoImplJDBC getSecondhandDAO() {
		return SecondhandDao;
	}
	/**
	 * The method name uses the stem Totgb while the field is the lower-case totgbdao; this return
	 * statement is the only link between the two.
	 */
	public static TotgbDaoImplJDBC getTotgbDAO(){
		return totgbdao;
	}
	public static FlinkDaoImplJDBC getFlinkDAO() {
		return FlinkDao;
	}
	/**
	 * The method is spelled getDbimportDAO with a lower-case i, unlike the class name
	 * DbImportDaoImplJDBC, and callers must use this spelling.
	 */
	public static DbImportDaoImplJDBC getDbimportDAO(){
		return dbimportdao;
	}
	public static NetOfficeDaoImplJDBC getNetOfficeDAO(){
		return netofficedao;
	}
	public static TransactionDaoImplJDBC getTransactionDAO(){
		return transactiondao;
	}
	public static FetchDaoImplJDBC getFetchDAO(){
		return fetchdao;
	}
	public static EduVersionDaoImplJDBC getEduVersionDAO(){
		return eduversiondao;
	}
	public static EduSubjectDaoImplJDBC getEduSubjectDAO(){
		return edusubjectdao;
	}
	public static EduGradeDaoImplJDBC getEduGradeDAO(){
		return edugradedao;
	}
	public static EduDownloadDaoImplJDBC getEduDownloadDAO(){
		return edudownloaddao;
	}
	public static EduCommenDaoImplJDBC getEduCommenDAO(){
		return educommendao;
	}
	public static EbookDaoImplJDBC getEbookDAO(){
		return ebookdao;
	}
	public static EbookLabelDaoImplJDBC getEbookLabelDAO(){
		return ebooklabeldao;
	}
	public static EbookCommenDaoImplJDBC getEbookCommenDAO(){
		return ebookcommendao;
	}
	/**
	 * getDownloadDAO and getEduDownloadDAO return different classes and different instances, so
	 * they share no instance state.
	 */
	public static DownloadDaoImplJDBC getDownloadDAO(){
		return downloaddao;
	}
	public static DownloadCommenDaoImplJDBC getDownloadCommenDAO(){
		return downloadcommendao;
	}
	
	public static StudentDaoImplJDBC getStudentDAO(){
		return studentdao;
	}
	public static TeacherDaoImplJDBC getTeacherDAO(){
		return teacherdao;
	}
	//服务器
	public static PubServerDaoImplJDBC getPubServerDAO(){
		return pubserverdao;
	}
	/**
	 * Like every getter here, it can only return the instance made at class load. The class has no
	 * setter, so the instance cannot be swapped from outside.
	 */
	public static CongealMoneyDaoImplJDBC getCongealMoneyDAO(){
		return congealmoneydao;
	}
	public static AskDaoImplJDBC getAskDAO(){
		return askdao;
	}
	public static AnswerDaoImplJDBC getAnswerDAO(){
		return answerdao;
	}
	public static StarTeachDaoImplJDBC getStarTeachDAO(){
		return starteachdao;
	}
	public static TutorNewsDaoImplJDBC getTutorNewsDAO(){
		return tutornewsdao;
	}
	/**
	 * getVideoDAO and getVideoCommenDAO each hand out their own singleton, and the two objects are
	 * independent of each other.
	 */
	public static VideoDaoImplJDBC getVideoDAO(){
		return videodao;
	}
	public static VideoCommenDaoImplJDBC getVideoCommenDAO(){
		return videocommendao;
	}
	public static SlideDaoImplJDBC getSlideDAO(){
		return slidedao;
	}
	
	/**
	 * Its field is declared last, so FunctionDaoImplJDBC is the final instance built during class
	 * initialisation and can see every other factory field already set.
	 */
	public static FunctionDaoImplJDBC getFunctionDAO(){
		return functiondao;
	}
}
