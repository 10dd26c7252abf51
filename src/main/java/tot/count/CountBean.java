package tot.count;

/**
 * Plain holder pairing a count type with a count id; both default to null and 0 until set.
 */
public class CountBean {

	private String countType; //统计类型
	
	/**
	 * Package-private, so classes in tot.count can read or write it without the setter.
	 */
	int countId; //统计id
	
	/**
	 * 设置 统计类型
	 */
	public void setCountType(String countTypes){
		this.countType = countTypes;
	}
	
	/**
	 * 设置 统计id
	 */
	public void setCountId(int countIds){
		this.countId = countIds;
	}

	
	/**
	 * 获得 统计类型
	 */
	public String getCountType(){
		return this.countType;
	}
	
	/**
	 * 获得 统计id
	 */
	public int getCountId(){
		return this.countId;
	}
}
