<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>General terms of use</title>
</head>
<body>
<h1>General terms of use</h1>
<p>By signing up you accept these terms.</p>
<h2>1. Your account</h2>
<p>You must be at least 13 years old to sign up. Your alias and your e-mail identify your account; keep your password to yourself.</p>
<h2>2. Rooms</h2>
<p>Each room also has the rules of whoever runs it. Treat other users with respect and do not post illegal or offensive content.</p>
<h2>3. Your data</h2>
<p>We use your e-mail to activate your account and to tell you about the changes you ask for. Your name is only shown if you choose so in your profile.</p>
<h2>4. Leaving</h2>
<p>You may stop using the service at any time. Accounts that break these terms may be blocked.</p>
</body>
</html>
