package nl.zalleren.r2d2.dao;

import java.util.List;

/**
 * A condition on the records of a table. Values are passed to SQL as parameters.
 */
public abstract class DatabaseCriteria {
	/**
	 * Returns the SQL condition and adds its values to args.
	 *
	 * @param args the list of SQL parameters
	 * @return the SQL condition
	 */
	abstract String toSql(List<String> args);

	/**
	 * Holds when all criteria hold.
	 */
	public static class And extends DatabaseCriteria {
		private DatabaseCriteria[] criteria;

		public And(DatabaseCriteria... criteria) {
			this.criteria = criteria;
		}

		@Override
		String toSql(List<String> args) {
			StringBuilder result = new StringBuilder();
			for (DatabaseCriteria crit : criteria) {
				if (result.length() > 0)
					result.append(" AND ");
				result.append("(").append(crit.toSql(args)).append(")");
			}
			return result.length() == 0 ? "1" : result.toString();
		}
	}

	/**
	 * Compares a column with a value, a string or a number.
	 */
	private abstract static class Compare extends DatabaseCriteria {
		private String column;
		private String operator;
		private Object value;

		private Compare(String column, String operator, Object value) {
			this.column = column;
			this.operator = operator;
			this.value = value;
		}

		@Override
		String toSql(List<String> args) {
			args.add(value.toString());
			return "\"" + column + "\" " + operator + " ?";
		}
	}

	public static class Equal extends Compare {
		public Equal(String column, Object value) {
			super(column, "=", value);
		}
	}

	public static class GreaterEqual extends Compare {
		public GreaterEqual(String column, Object value) {
			super(column, ">=", value);
		}
	}

	public static class LessThan extends Compare {
		public LessThan(String column, Object value) {
			super(column, "<", value);
		}
	}
}
