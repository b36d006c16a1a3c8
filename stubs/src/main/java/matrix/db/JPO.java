package matrix.db;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Stand-in for the host's program loader, and its runner:
 * java matrix.db.JPO DB.json PROGRAM METHOD [ARGS...] loads the stand-in database, calls the
 * program's method as the host does, prints what it returns and writes the database back.
 */
public class JPO {

	public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args) throws Exception {
		Class<?> programClass = Class.forName(program + "_mxJPO");
		Object instance = programClass.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
		try {
			return programClass.getMethod(method, Context.class, String[].class).invoke(instance, context, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void main(String[] args) throws Exception {
		Path file = Path.of(args[0]);
		JSONObject db = new JSONObject(Files.readString(file));
		String[] programArgs = Arrays.copyOfRange(args, 3, args.length);
		Object result = invoke(new Context(db), args[1], programArgs, args[2], programArgs);
		if (Class.forName(args[1] + "_mxJPO").getMethod(args[2], Context.class, String[].class).getReturnType() != void.class) {
			System.out.println(result);
		}
		Files.writeString(file, db.toString(2));
	}
}
