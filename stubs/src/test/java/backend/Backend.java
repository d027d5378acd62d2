// Stand-in for the maker's REST server and the Spreedly card gateway, which cannot be had here (see README).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Product;
import com.selnenix.core.paymentgateway.Spreedly;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.util.PostCodeSplitterUtil;
import com.selnenix.core.util.SecurityUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the maker's REST server and for the Spreedly card gateway. It listens on loopback as
 * the HTTP proxy that the JVM's proxy properties name: requests for the app's REST hosts (rest.*) are
 * answered from backend-data.json and what the app sent; CONNECT to core.spreedly.com is ended here
 * with TLS (certificate in backend-tls.p12); every other host is refused. It listens on http.proxyPort.
 */
public class Backend extends Thread implements Closeable {

	private static final String GATEWAY = "core.spreedly.com:443";
	private static final String JSON = "application/json;charset=UTF-8";
	private static final char[] KEY_PASSWORD = "backend".toCharArray();
	private static Backend instance;

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final ServerSocket serverSocket = new ServerSocket();
	private final SSLSocketFactory tls;

	private JsonObject data;
	private String companyId;
	private String zoneType;
	private List<Branch> branches;
	private Map<Integer, Customer> customers;
	private Map<Integer, Address> addresses;
	private List<CustomerOrder> orders;
	private List<Mail> outbox;
	private List<String> charges;
	private Map<String, String> cardTokens;
	private int nextId;

	public static class Mail {
		public final String to;
		public final String text;

		Mail(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final String body;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** The running stand-in, started on the first call; one started by another class loader (another Robolectric sandbox) is closed first. */
	public static synchronized Backend running() throws Exception {
		if (instance == null) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("backend") && thread instanceof Closeable) {
					((Closeable) thread).close();
				}
			}
			instance = new Backend();
		}
		return instance;
	}

	private Backend() throws Exception {
		super("backend");
		setDaemon(true);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(Backend.class.getResourceAsStream("/backend-tls.p12"), KEY_PASSWORD);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		reset();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort", 18089)));
		start();
	}

	/** Forgets what the app sent and reloads the data; the zone type goes back to -Dbackend.zoneType. */
	public synchronized void reset() throws Exception {
		try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
			data = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		}
		companyId = data.get("companyId").getAsString();
		zoneType = System.getProperty("backend.zoneType");
		branches = Arrays.asList(gson.fromJson(data.get("branches"), Branch[].class));
		customers = new LinkedHashMap<>();
		addresses = new LinkedHashMap<>();
		orders = new ArrayList<>();
		outbox = new ArrayList<>();
		charges = new ArrayList<>();
		cardTokens = new HashMap<>();
		nextId = 100;
		for (Customer customer : gson.fromJson(data.get("customers"), Customer[].class)) {
			if (branch(customer.getBranchId()).getEncryptPassword()) {
				encrypt(customer);
			}
			customers.put(customer.getId(), customer);
		}
		for (Address address : gson.fromJson(data.get("addresses"), Address[].class)) {
			addresses.put(address.getId(), address);
		}
	}

	/** Serves company 86 with this delivery zone type (e.g. "CITYAREA") until the next reset. */
	public synchronized void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	/** Holds the data as this company's until the next reset (the company the app asks for is then not found). */
	public synchronized void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/** Gives a branch the opening times of another until the next reset. */
	public synchronized void copyOpeningTimes(int fromBranchId, int toBranchId) {
		branch(toBranchId).getDayOpeningTimes().clear();
		branch(toBranchId).getDayOpeningTimes().addAll(branch(fromBranchId).getDayOpeningTimes());
	}

	public synchronized List<Customer> customers() {
		return new ArrayList<>(customers.values());
	}

	public synchronized List<Address> addresses() {
		return new ArrayList<>(addresses.values());
	}

	public synchronized List<CustomerOrder> orders() {
		return new ArrayList<>(orders);
	}

	public synchronized List<Mail> outbox() {
		return new ArrayList<>(outbox);
	}

	/** The amounts, in pence, that the gateway was asked to charge. */
	public synchronized List<String> charges() {
		return new ArrayList<>(charges);
	}

	/** What the gateway's tokenising call does for a card number: a token, or null for a number it does not know. */
	public synchronized String cardToken(String number) {
		if (!cards("accepted").contains(number) && !cards("declined").contains(number)) {
			return null;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		cardTokens.put(token, number);
		return token;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket plain = socket) {
			InputStream in = plain.getInputStream();
			OutputStream out = plain.getOutputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (line[0].equals("CONNECT")) {
				if (!line[1].equals(GATEWAY)) {
					write(out, new Reply(502, JSON, ""));
					return;
				}
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, null, plain.getPort(), true)) {
					secure.setUseClientMode(false);
					in = secure.getInputStream();
					line = readLine(in).split(" ");
					headers = readHeaders(in);
					write(secure.getOutputStream(), answer(true, line, headers, in));
				}
			} else {
				String host = new URI(line[1]).getHost();
				write(out, host != null && host.startsWith("rest.") ? answer(false, line, headers, in) : new Reply(502, JSON, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object answer(boolean gateway, String[] line, Map<String, String> headers, InputStream in) {
		try {
			String length = headers.get("content-length");
			String body = new String(in.readNBytes(length == null ? 0 : Integer.parseInt(length)), StandardCharsets.UTF_8);
			URI uri = new URI(line[1]);
			Map<String, String> query = new HashMap<>();
			if (uri.getRawQuery() != null) {
				for (String pair : uri.getRawQuery().split("&")) {
					String[] parts = pair.split("=", 2);
					query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
				}
			}
			return gateway ? gateway(line[0], uri.getPath(), query, headers, body) : rest(line[0], uri.getPath(), query, body);
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500, "text/plain", String.valueOf(e));
		}
	}

	private synchronized Object rest(String method, String path, Map<String, String> query, String body) throws Exception {
		JsonObject json = body.startsWith("{") ? gson.fromJson(body, JsonObject.class) : null;
		switch (method + " " + path) {
		case "POST /rest/postcodeanywhere/is-full-postcode":
			return new PostCodeSplitterUtil(json.get("postCode").getAsString()).getOutCode() != null;
		case "POST /rest/postcodeanywhere/is-postcode-valid":
			for (JsonElement postcode : data.getAsJsonArray("postcodes")) {
				if (squeeze(postcode.getAsString()).equals(squeeze(json.get("postCode").getAsString()))) {
					return true;
				}
			}
			return false;
		case "GET /api/v1/branches":
			return findBranches(query);
		case "GET /api/v1/menus":
			return menus(query.get("branchID"));
		case "POST /rest/menu/find-menu-by-branchid":
			Menu[] menus = menus(json.get("branchId").getAsString());
			return menus.length > 0 ? menus[0] : null;
		case "GET /api/v1/cities":
			return companyId.equals(query.get("companyID")) ? gson.fromJson(data.get("cities"), City[].class) : new City[0];
		case "GET /api/v1/areas":
			JsonElement areas = data.getAsJsonObject("areas").get(query.get("cityID"));
			return areas == null ? new Area[0] : gson.fromJson(areas, Area[].class);
		case "POST /rest/customer/email-company":
			for (Customer customer : customers.values()) {
				if (customer.getEmail().equalsIgnoreCase(json.get("email").getAsString())
						&& json.get("companyId").equals(gson.toJsonTree(customer).getAsJsonObject().get("companyId"))) {
					return withAddresses(customer);
				}
			}
			return null;
		case "POST /rest/customer":
			return store(withId(json, Customer.class));
		case "POST /rest/customer/encrypted-password":
			Customer created = withId(json, Customer.class);
			encrypt(created);
			return store(created);
		case "POST /rest/customer/update-encrypted-password":
			Customer sent = gson.fromJson(body, Customer.class);
			Customer stored = customers.get(sent.getId());
			stored.setPassword(sent.getPassword());
			encrypt(stored);
			return withAddresses(stored);
		case "POST /rest/customer/update-password":
			sent = gson.fromJson(body, Customer.class);
			stored = customers.get(sent.getId());
			stored.setPassword(sent.getPassword());
			return withAddresses(stored);
		case "POST /rest/customer/update":
			sent = gson.fromJson(body, Customer.class);
			stored = customers.get(sent.getId());
			sent.setPassword(stored.getPassword());
			sent.setSalt(stored.getSalt());
			return store(sent);
		case "PUT /rest/email-sender/send-registrationdetails":
			mail(json, "your account has been created.");
			return null;
		case "PUT /rest/email-sender/send-password":
			mail(json, "here are your login details.");
			return null;
		case "POST /rest/address":
			Address address = withId(json, Address.class);
			addresses.put(address.getId(), address);
			return address;
		case "POST /rest/address/update":
			address = gson.fromJson(body, Address.class);
			return addresses.replace(address.getId(), address) != null ? address : null;
		case "POST /rest/transid/new":
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			format.setTimeZone(TimeZone.getTimeZone(body));
			return new Reply(200, "text/plain;charset=UTF-8", format.format(new Date()) + nextId++);
		case "POST /rest/paymentmethod-rule/charge-surcharge":
			return chargeSurcharge(gson.fromJson(json.get("customerOrder"), CustomerOrder.class),
					gson.fromJson(json.get("paymentMethod"), PaymentMethod.class));
		case "POST /rest/orderdiscount-rule/calculate-discounts":
			CustomerOrder order = gson.fromJson(json.get("customerOrder"), CustomerOrder.class);
			Branch branch = gson.fromJson(json.get("branch"), Branch.class);
			order.setOrderDiscount(BigDecimal.valueOf(new OrderDiscountRuleService().calculateDiscounts(order, branch)));
			return order;
		case "POST /rest/promocodediscount-rule/calculate-promocode-discount":
			order = gson.fromJson(json.get("customerOrder"), CustomerOrder.class);
			branch = gson.fromJson(json.get("branch"), Branch.class);
			order.setPromoCodeDiscount(BigDecimal.valueOf(new PromoCodeDiscountRuleService().calculatePromoCodeDiscounts(order, branch)));
			return order;
		case "POST /rest/customer-order":
			order = withId(json, CustomerOrder.class);
			orders.add(order);
			return order;
		}
		String last = path.substring(path.lastIndexOf('/') + 1);
		switch (method + " " + path.substring(0, path.lastIndexOf('/')) + "/*") {
		case "GET /api/v1/companies/*":
			if (!last.equals(companyId)) {
				return null;
			}
			JsonObject company = gson.fromJson(data.get("company").toString(), JsonObject.class);
			if (zoneType != null) {
				company.addProperty("deliveryZoneType", zoneType);
			}
			return gson.fromJson(company, Company.class);
		case "GET /api/v1/branches/*":
		case "GET /rest/branch/*":
			return branch(Integer.valueOf(last));
		case "GET /rest/branch/find-first-branch/*":
			return last.equals(companyId) ? branches.get(0) : null;
		case "GET /api/v1/products/*":
			for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("menus").entrySet()) {
				for (Menu menu : menus(entry.getKey())) {
					for (Category category : menu.getCategories()) {
						for (Product product : category.getProducts()) {
							if (product.getId().toString().equals(last)) {
								return product;
							}
						}
					}
				}
			}
			return null;
		case "GET /rest/address/delete/*":
			return addresses.remove(Integer.valueOf(last)) != null;
		case "GET /rest/customer-order/has-placed-order/*":
			for (CustomerOrder placed : orders) {
				if (last.equals(String.valueOf(placed.getCustomerId()))) {
					return true;
				}
			}
			return false;
		case "GET /rest/customer-order/customer/*":
			List<CustomerOrder> found = new ArrayList<>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				CustomerOrder placed = orders.get(i);
				if (last.equals(String.valueOf(placed.getCustomerId())) && query.get("orderStatus").equals(placed.getOrderStatus())) {
					found.add(placed);
				}
			}
			int offset = Math.min(Integer.parseInt(query.get("offset")), found.size());
			return found.subList(offset, Math.min(offset + Integer.parseInt(query.get("limit")), found.size()));
		case "GET /rest/customer-order/transid/*":
			for (CustomerOrder placed : orders) {
				if (last.equals(placed.getTransId())) {
					return placed;
				}
			}
			return null;
		}
		return new Reply(404, JSON, "");
	}

	/** Branches of the company with a zone covering the searched postcode (outward code and first inward character), city and area, or zip code. */
	private List<Branch> findBranches(Map<String, String> query) {
		List<Branch> found = new ArrayList<>();
		if (!companyId.equals(query.get("companyID"))) {
			return found;
		}
		String type = query.get("type");
		for (Branch branch : branches) {
			for (DeliveryZone zone : branch.getDeliveryZones()) {
				boolean covers;
				if (type.equals("ZIPCODE2")) {
					PostCodeSplitterUtil postCode = new PostCodeSplitterUtil(query.get("zipcode2"));
					covers = postCode.getInCode() != null && zone.getFirstPartZipCode().equalsIgnoreCase(postCode.getOutCode())
							&& zone.getSecondPartZipCode().equalsIgnoreCase(postCode.getInCode().substring(0, 1));
				} else if (type.equals("CITYAREA")) {
					covers = zone.getCity().equalsIgnoreCase(query.get("city")) && zone.getArea().equalsIgnoreCase(query.get("area"));
				} else {
					covers = zone.getZipCode().equalsIgnoreCase(query.get("zipcode"));
				}
				if (covers) {
					found.add(branch);
					break;
				}
			}
		}
		return found;
	}

	/** The rule CheckOutDialog.processSurcharge spells out: the surcharge is set and added to the subtotal. */
	private CustomerOrder chargeSurcharge(CustomerOrder order, PaymentMethod method) {
		if (order.getSubTotal().doubleValue() < method.getFreeAmount().doubleValue()
				&& method.getFreeAmount().doubleValue() >= method.getMinimumAmount().doubleValue()) {
			order.setSurCharge(BigDecimal.ZERO);
		} else if (method.getChargeMode() == 1) {
			order.setSurCharge(method.getCharge());
		} else if (method.getChargeMode() == 2) {
			order.setSurCharge(BigDecimal.valueOf(order.getAmount().doubleValue() * method.getCharge().doubleValue()));
		} else {
			order.setSurCharge(BigDecimal.ZERO);
		}
		order.setSubTotal(BigDecimal.valueOf(order.getSubTotal().doubleValue() + order.getSurCharge().doubleValue()));
		return order;
	}

	private synchronized Reply gateway(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
		JsonObject request = gson.fromJson(body, JsonObject.class);
		if (method.equals("POST") && path.equals("/v1/payment_methods.json")) {
			boolean known = false;
			for (Branch branch : branches) {
				known |= branch.getSpreedly().getEnvironmentKey().equals(query.get("environment_key"));
			}
			if (!known) {
				return new Reply(401, JSON, "{\"errors\":[{\"key\":\"errors.unauthorized\"}]}");
			}
			// Tokenising here answers only numbers on the accepted or declined card lists; any
			// other number gets a null token and status 422. The reply's payment method holds only
			// the token, where the real gateway also describes the card, such as its type and last
			// four digits.
			String token = cardToken(request.getAsJsonObject("payment_method").getAsJsonObject("credit_card").get("number").getAsString());
			JsonObject paymentMethod = new JsonObject();
			paymentMethod.addProperty("token", token);
			JsonObject transaction = new JsonObject();
			transaction.addProperty("succeeded", token != null);
			transaction.add("payment_method", paymentMethod);
			return transaction(token != null ? 201 : 422, transaction);
		}
		String[] parts = path.split("/");
		if (method.equals("POST") && parts.length == 5 && parts[2].equals("gateways") && parts[4].equals("purchase.json")) {
			for (Branch branch : branches) {
				Spreedly spreedly = branch.getSpreedly();
				String auth = spreedly.getEnvironmentKey() + ":" + spreedly.getAccessSecret();
				if (spreedly.getPaymentGatewayToken().equals(parts[3])
						&& ("Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8))).equals(headers.get("authorization"))) {
					// The request's own transaction is sent back with only succeeded and message
					// added, where the real gateway answers with a transaction of its own carrying
					// its own token and state. Success here depends only on whether the tokenised
					// number is on the accepted list, not on amount or currency.
					JsonObject transaction = request.getAsJsonObject("transaction");
					charges.add(transaction.get("amount").getAsString());
					String number = cardTokens.get(transaction.get("payment_method_token").getAsString());
					boolean succeeded = number != null && cards("accepted").contains(number);
					transaction.addProperty("succeeded", succeeded);
					transaction.addProperty("message", succeeded ? "Succeeded!" : "Unable to process the purchase transaction.");
					return transaction(succeeded ? 200 : 422, transaction);
				}
			}
			return new Reply(401, JSON, "{\"errors\":[{\"key\":\"errors.unauthorized\"}]}");
		}
		// Any other gateway call, such as showing or retaining a payment method, gets 404 here,
		// though the real API offers it.
		return new Reply(404, JSON, "");
	}

	private Reply transaction(int status, JsonObject transaction) {
		JsonObject answer = new JsonObject();
		answer.add("transaction", transaction);
		return new Reply(status, JSON, answer.toString());
	}

	private List<String> cards(String kind) {
		return Arrays.asList(gson.fromJson(data.getAsJsonObject("cards").get(kind), String[].class));
	}

	private Branch branch(Integer id) {
		for (Branch branch : branches) {
			if (branch.getId().equals(id)) {
				return branch;
			}
		}
		return null;
	}

	private Menu[] menus(String branchId) {
		JsonElement menus = data.getAsJsonObject("menus").get(branchId);
		return menus == null ? new Menu[0] : gson.fromJson(menus, Menu[].class);
	}

	private void encrypt(Customer customer) throws Exception {
		byte[] salt = new byte[24];
		random.nextBytes(salt);
		customer.setSalt(Base64.getEncoder().encodeToString(salt));
		customer.setPassword(SecurityUtil.hashPassword(customer.getPassword(), customer.getSalt()));
	}

	private <T> T withId(JsonObject json, Class<T> type) {
		json.addProperty("id", nextId++);
		return gson.fromJson(json, type);
	}

	private Customer store(Customer customer) {
		customers.put(customer.getId(), customer);
		return withAddresses(customer);
	}

	private Customer withAddresses(Customer customer) {
		List<Address> own = new ArrayList<>();
		for (Address address : addresses.values()) {
			if (customer.getId().equals(address.getCustomerId())) {
				own.add(address);
			}
		}
		customer.setAddresses(own);
		return customer;
	}

	private void mail(JsonObject dto, String text) {
		Customer customer = gson.fromJson(dto.get("customer"), Customer.class);
		outbox.add(new Mail(customer.getEmail(), "Dear " + customer.getFirstName() + ", " + text
				+ "\nEmail: " + customer.getEmail() + "\nPassword: " + customer.getPassword()));
	}

	private static String squeeze(String postCode) {
		return postCode.replaceAll("\\s", "").toUpperCase();
	}

	private void write(OutputStream out, Object result) throws IOException {
		Reply reply = result instanceof Reply ? (Reply) result : new Reply(200, JSON, result == null ? "" : gson.toJson(result));
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + reply.status + (reply.status < 300 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}
}
